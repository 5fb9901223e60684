/*
 * Runs the theme settings screen as a two-page tab pager, with locker themes on page 0 and
 * launcher themes on page 1. onAttach stores the activity. onCreateView registers a package-change
 * receiver. onViewCreated builds the tabs and the adapter and picks the start page from arguments
 * given earlier through setInitialArguments. The adapter inflates each frame the first time it is
 * needed and keeps it. onStart refreshes the visible frame and resumes the locker frame's network
 * receiver, and onStop pauses it. A locker theme click opens the detail screen for a result, and
 * an OK result shows a toast and refreshes the current page.
 */
package com.jalmelor.lockscreen.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.setting.view.LauncherThemeFrame;
import com.jalmelor.lockscreen.setting.view.ThemeFrame;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.view.ThemeAppliedToast;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends Fragment {

    /**
     * Set in onAttach and used afterwards to register and unregister the package receiver, inflate
     * both frames, set the transition animation and show the applied toast.
     */
    private Activity activity;

    /**
     * Null until the first onCreateView and kept until onDestroy, so a recreated view does not
     * register a second receiver.
     */
    private PackageChangeReceiver packageReceiver;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Created in setupPager from onViewCreated; onStart uses it without a null check, which holds
     * because onViewCreated runs before onStart.
     */
    private ThemePagerAdapter pagerAdapter;

    /**
     * Selected page index: 0 for locker, 1 for launcher. Only onPageSelected changes it, and
     * onStart, instantiateItem and onActivityResult read it to choose what to refresh.
     */
    private int currentTab = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered on the first onCreateView call and unregistered only in
        // onDestroy. This relies on the activity field that onAttach sets.
        if (packageReceiver == null) {
            registerPackageReceiver();
        }
        return inflater.inflate(R.layout.layout_theme_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The launcher page only needs its header updated. The locker page is reloaded and
        // refreshed only when syncCurrentTheme reports true, so an unchanged theme does not
        // rebuild the list.
        if (currentTab == 1) {
            pagerAdapter.refreshFrame(currentTab);
        }
        else {
            boolean isSynced = SyncThemeManager.getInstance().syncCurrentTheme();
            if (isSynced) {
                SyncThemeManager.getInstance().reloadCurrentTheme();
                pagerAdapter.refreshFrame(currentTab);
            }
        }
        // Pairs with pauseLockerFrame in onStop; skipped while the locker page has not been
        // instantiated yet.
        if (pagerAdapter.lockerFrame != null) {
            pagerAdapter.lockerFrame.resumeNetworkReceiver();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.page_tag);
        viewPager = (ViewPager) view.findViewById(R.id.theme_pager);

        // Tags 0 and 1 match the adapter positions of the two frames.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.theme_locker_text).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.theme_launcher_text).setTag(1));

        setupPager();

        tabLayout.setupWithViewPager(viewPager);
        // Works only if setInitialArguments was called before the view was created; "theme_type"
        // defaults to 0 (locker), and 1 opens the launcher page.
        if (initialArguments != null) {
            int themeType = initialArguments.getInt("theme_type", 0);
            viewPager.setCurrentItem(themeType);
        }
    }

    /**
     * Kept in its own field rather than read from getArguments(), and stays null unless
     * setInitialArguments is called.
     */
    private Bundle initialArguments;

    public void setInitialArguments(Bundle arguments) {
        this.initialArguments = arguments;
    }

    /**
     * Inner class so it can reach pagerAdapter; when any app is installed or removed it reloads
     * the launcher frame's theme list, and other actions are ignored.
     */
    class PackageChangeReceiver extends  BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ||
                    intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Logger.log("packageInfo changed");
                // A broadcast can arrive after onCreateView registered the receiver but before
                // onViewCreated created the adapter.
                if (pagerAdapter != null) {
                    pagerAdapter.resumeLauncherFrame();
                    Logger.log("packageInfo refreshed");
                }
            }
        }
    }

    private void registerPackageReceiver() {
        packageReceiver = new PackageChangeReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry "package:" URI data, so a filter without this scheme would not
        // match them.
        filter.addDataScheme("package");

        activity.registerReceiver(packageReceiver, filter);
    }

    /**
     * Two fixed pages. destroyItem is empty, so each frame stays in the container once added and
     * keeps its state while the fragment lives.
     */
    class ThemePagerAdapter extends PagerAdapter {

        /**
         * Indexed by page position in getPageTitle; getCount limits positions to 0 and 1.
         */
        private int[] tabTitles = new int[] {R.string.theme_locker_text, R.string.theme_launcher_text};

        private ThemeFrame lockerFrame;
        private LauncherThemeFrame launcherFrame;

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // A frame is added to the container only when it is first created; later calls for the
            // same position return the frame that is already there.
            if (position == 0) {
                if (lockerFrame == null) {
                    createLockerFrame();
                    container.addView(lockerFrame, 0);

                    // The locker list loads at creation only when its page is the current one;
                    // otherwise onStart or onActivityResult refreshes it later.
                    if (currentTab == position) {
                        lockerFrame.refreshList();
                    }
                }
                view = lockerFrame;
            } else {
                if (launcherFrame == null) {
                    createLauncherFrame();
                    container.addView(launcherFrame, 0);
                }
                view = launcherFrame;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tab = getContext().getString(tabTitles[position]);
            return tab;
        }

        @Override
        public int getItemPosition(Object object) {
            // Fixed answers (locker 0, anything else 1) and never POSITION_NONE, so
            // notifyDataSetChanged keeps both pages in place.
            if (object == lockerFrame) {
                return 0;
            }
            return 1;
        }

        private ThemeFrame.ThemeClickListener themeClickListener;

        private void refreshLockerFrame() {
            if (lockerFrame != null) {
                lockerFrame.refreshList();
            }
        }

        private void refreshLauncherFrame() {
            if (launcherFrame != null) {
                launcherFrame.updateHeader();
            }
        }

        /**
         * Position 0 rebuilds the locker list and 1 only updates the launcher header; other values
         * and frames not yet created are skipped.
         */
        public void refreshFrame(int position) {
            switch (position) {
                case 0:
                    refreshLockerFrame();
                    break;
                case 1:
                    refreshLauncherFrame();
                    break;
            }
        }

        /**
         * Called from the package receiver to reload the launcher theme list after an app install
         * or removal.
         */
        public void resumeLauncherFrame() {
            if (launcherFrame != null) {
                launcherFrame.refreshThemes();
            }
        }

        /**
         * Called from onStop; resumeNetworkReceiver in onStart undoes it.
         */
        public void pauseLockerFrame() {
            if (lockerFrame != null) {
                lockerFrame.unregisterNetworkReceiver();
            }
        }

        private void createLockerFrame() {
            lockerFrame = (ThemeFrame) LayoutInflater.from(activity).inflate(R.layout.layout_theme_activity, null);
            // Clicks call the fragment's own startActivityForResult, so the detail screen's result
            // arrives in this fragment's onActivityResult.
            themeClickListener = new ThemeFrame.ThemeClickListener() {
                @Override
                public void onThemeClick(ThemeInfo info) {
                    String themeName = info.getName();
                    // Type 2 themes are handed to DataSyncClient by package name instead of
                    // opening the detail screen.
                    if (info.getType() == 2) {
                        DataSyncClient.getInstance().browseOrOpenApp(info.getPackageNameOrDefault());
                    } else {
                        Intent intent = new Intent(getContext(), ViewThemeActivity.class);
                        intent.putExtra("name", themeName);
                        intent.putExtra("from", "Theme List");
                        // onActivityResult checks this same request code to detect a theme being
                        // applied.
                        startActivityForResult(intent, ThemeFrame.requestCode);
                        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                    }

                    // Name/value list with the key "Result" followed by the clicked theme name;
                    // the same list also goes to ItemFactory.
                    List<String> flurryParams = new ArrayList<>();
                    flurryParams.add("Result");
                    flurryParams.add(themeName);
                    EventRecorder.recordEventList("Theme_List_Thumbnail_Clicked", flurryParams);

                    ItemFactory.createItemWithList(320, flurryParams);
                }
            };
            lockerFrame.setThemeClickListener(themeClickListener);
        }

        private void createLauncherFrame() {
            launcherFrame = (LauncherThemeFrame) LayoutInflater.from(activity).inflate(R.layout.layout_launcher_theme_frame, null);
        }
    }

    private void setupPager() {
        pagerAdapter = new ThemePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Registered right after the adapter is set, so every page change updates currentTab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String tagName;
                currentTab = position;
                // Only the launcher page refreshes on selection; the locker page is refreshed in
                // onStart and after a result.
                if (currentTab == 1) {
                    pagerAdapter.refreshFrame(currentTab);
                    tagName = "Launcher";
                }
                else {
                    tagName = "Locker";
                }
                ResultReporter.reportResult(370, tagName, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the detail request counts as applied; a cancel does nothing.
        if (requestCode == ThemeFrame.requestCode && resultCode == Activity.RESULT_OK) {
            ThemeAppliedToast.makeToast(activity, "").show();
            if (pagerAdapter != null) {
                pagerAdapter.refreshFrame(currentTab);
            }
            DataSyncClient.getInstance().recordGAEvent(325, "Theme_Detail_ApplyResult", "Result", "Success");
        }
    }

    @Override
    public void onStop() {
        if (pagerAdapter != null) {
            // The locker frame's network receiver is unregistered on every stop and registered
            // again on start.
            pagerAdapter.pauseLockerFrame();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Non-null only if onCreateView ran; unregistered on the same activity it was registered
        // with.
        if (packageReceiver != null) {
            activity.unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    public int getCurrentTab() {
        // Reads the pager rather than currentTab, and returns 0 before the view exists.
        if (viewPager == null) {
            return 0;
        }

        return viewPager.getCurrentItem();
    }
}
