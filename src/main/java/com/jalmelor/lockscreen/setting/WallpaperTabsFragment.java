/*
 * Fragment that shows three wallpaper pages (daily, recommended, category) in a ViewPager bound to
 * a TabLayout. The pager adapter is created only once DataSyncClient reports a connection; until
 * then adapter is null and every refresh path does nothing. Pages are refreshed from three
 * sources: a WallpaperManager wallpaper-set callback, a date or time broadcast once the day has
 * rolled over, and onResume or onHiddenChanged when the manager reports that the current wallpaper
 * changed. needsRefresh stops the last source from repeating a refresh the callback already did.
 * Listeners and the receiver are added in onCreateView and onViewCreated and removed in
 * onDestroyView.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.DataSyncClient.ConnectionListener;
import com.jalmelor.lockscreen.setting.WallpaperManager.WallpaperChangeListener;
import com.jalmelor.lockscreen.setting.view.CategoryWallpaperPage;
import com.jalmelor.lockscreen.setting.view.DailyWallpaperPage;
import com.jalmelor.lockscreen.setting.view.WallpaperGridView;
import com.jalmelor.lockscreen.setting.view.RecommendWallpaperPage;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.tormerio.app.framework.AppContextHolder;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperTabsFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager pager;

    private   WallpaperPagerAdapter adapter;
    private ConnectionListener pageSetListener;
    private Activity activity;

    private WallpaperChangeListener wallpaperListener;

    /**
     * Refreshes only when lastUpdateTime is not today, so several time broadcasts on one day cause
     * at most one refresh. If the adapter does not exist yet, the timestamp is left unchanged, so
     * a later broadcast can still refresh.
     */
    private BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!DateUtils.isToday(lastUpdateTime) && adapter != null) {
                adapter.refreshPages();
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    }
            ;
    /**
     * Keeps the receiver from being registered twice and from being unregistered when it was never
     * registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Epoch milliseconds of the last day-based refresh. It is set in onCreateView, so broadcasts
     * on the day the view was created do not refresh.
     */
    private long lastUpdateTime = 0;

    /**
     * Set when the wallpaper-set callback has already refreshed the pages. The next onResume or
     * onHiddenChanged clears it instead of refreshing a second time.
     */
    private boolean needsRefresh = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lastUpdateTime = System.currentTimeMillis();
        // With no adapter yet, nothing is refreshed and the flag stays false, because no pages
        // exist to be out of date.
        wallpaperListener = new WallpaperChangeListener() {

            @Override
            public void onWallpaperSet(int type, String wallpaperPath) {
                if (adapter != null) {
                    adapter.refreshPages();
                    needsRefresh = true;
                }
            }
        }
                ;
        WallpaperManager.getInstance().addListener(wallpaperListener);

        // The receiver is registered on the application context rather than the fragment, so
        // onDestroyView has to unregister it.
        registerDateReceiver();
        return inflater.inflate(R.layout.layout_wallpaper_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.page_tag);
        // Tags 0, 1 and 3 match the numbers getItemPosition returns for the daily, recommended and
        // category pages.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.wallpaper_daily_text)).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.wallpaper_recommend_text)).setTag(1));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.wallpaper_category_text)).setTag(3));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabReselected(Tab tab) {

            }

            @Override
            public void onTabSelected(Tab tab) {

            }

            @Override
            public void onTabUnselected(Tab tab) {

            }

        });
        // Fonts are applied to the TextViews inside the three tabs added just above.
        styleTabFonts(tabLayout);

        pager = (ViewPager) view.findViewById(R.id.wallpaper_pager);

        // Runs on every DataSyncClient connection. The current wallpaper is reloaded each time,
        // but the adapter and the tab binding are built only while the pager has no adapter, that
        // is, on the first connection.
        pageSetListener = new ConnectionListener() {

            @Override
            public void onConnected() {
                WallpaperManager.getInstance().loadCurrentWallpaper();
                if (pager.getAdapter() == null) {
                    setupPager();
                    tabLayout.setupWithViewPager(pager);
                }
            }

            @Override
            public void onDisconnected() {

            }
        }
        ;
        DataSyncClient.getInstance().addListener(pageSetListener);

        // The list alternates keys and values, From=Daily and Result=Clicked, and is logged once
        // each time the view is created.
        List<String> paramList = new ArrayList<String>();
        paramList.clear();
        paramList.add("From");
        paramList.add("Daily");
        paramList.add("Result");
        paramList.add("Clicked");
        EventRecorder.recordEventList("Wallpaper_Showed", paramList);
        ItemFactory.createItemWithList(217, paramList);

    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations from onCreateView and onViewCreated. The flag check keeps
        // unregisterReceiver from being called on a receiver that is not registered.
        super.onDestroyView();
        if (receiverRegistered) {
            AppContextHolder.getContext().unregisterReceiver(dateChangeReceiver);
            receiverRegistered = false;
        }

        WallpaperManager.getInstance().removeListener(wallpaperListener);

        DataSyncClient.getInstance().removeListener(pageSetListener);
    }

    private void registerDateReceiver() {
        // Listens for date, clock and timezone changes, any of which can move the current day. The
        // flag is set before registering, so repeated calls add nothing.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            AppContextHolder.getContext().registerReceiver(dateChangeReceiver, filter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The daily page is re-synced on every resume, whether or not the wallpaper changed.
        if(null !=adapter && null != adapter.dailyPage){
            adapter.dailyPage.syncDailyState();
        }
        // Skipped when a wallpaper-set callback already refreshed the pages, or before the pager exists.
        if (adapter != null && WallpaperManager.getInstance().isCurrentChanged() && !needsRefresh) {
            WallpaperManager.getInstance().loadCurrentWallpaper();
            adapter.refreshPages();
        }
        // Consuming the flag here means only the first resume after a wallpaper-set callback skips
        // the change check.
        if (needsRefresh) {
            needsRefresh = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(null !=adapter && null != adapter.dailyPage){
            adapter.dailyPage.syncDailyState();
        }
        if (adapter != null && WallpaperManager.getInstance().isCurrentChanged()  && !needsRefresh) {
            WallpaperManager.getInstance().loadCurrentWallpaper();
            adapter.refreshPages();
        }
        if (needsRefresh) {
            needsRefresh = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Index of the visible page (0 daily, 1 recommended, 2 category), or 0 before onViewCreated
     * has run.
     */
    public int getCurrentPage() {
        if (pager != null) {
            return pager.getCurrentItem();
        }
        return 0;
    }



    /**
     * Walks the TabLayout's internal views, taking child 0 as the strip that holds one view per
     * tab, and gives each TextView inside a tab the asset font. Child 1, the recommended tab, then
     * gets layout weight 1.2, which widens it relative to the other tabs' weights. Any cast
     * failure or missing child is caught and printed, and the remaining styling is skipped.
     */
    private void styleTabFonts(TabLayout tabLayout) {
        try {
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            int tabCount = tabStrip.getChildCount();
            for (int j = 0; j < tabCount; j++) {
                ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(j);

                int tabViewCount = tabView.getChildCount();
                for (int i = 0; i < tabViewCount; i++) {
                    View tabChild = tabView.getChildAt(i);
                    if (tabChild instanceof TextView) {
                        ((TextView) tabChild).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNext-Medium.ttf"));
                    }
                }
            }

            View tabChild = tabStrip.getChildAt(1);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabChild.getLayoutParams();
            layoutParams.weight = 1.2f;
            tabChild.setLayoutParams(layoutParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter and, on each page selection, logs a Wallpaper_Showed event with
     * Result=Slide and From set to Recommended for position 1, Daily for 0 and Category for any
     * other position.
     */
    private void setupPager() {
        adapter = new WallpaperPagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                List<String> paramList = new ArrayList<String>();

                if(1 == position){
                    paramList.clear();
                    paramList.add("From");
                    paramList.add("Recommended");
                    paramList.add("Result");
                    paramList.add("Slide");
                    EventRecorder.recordEventList("Wallpaper_Showed", paramList);
                    ItemFactory.createItemWithList(217, paramList);
                }else if(position == 0){
                    paramList.clear();
                    paramList.add("From");
                    paramList.add("Daily");
                    paramList.add("Result");
                    paramList.add("Slide");
                    EventRecorder.recordEventList("Wallpaper_Showed", paramList);
                    ItemFactory.createItemWithList(217, paramList);
                }else{
                    paramList.clear();
                    paramList.add("From");
                    paramList.add("Category");
                    paramList.add("Result");
                    paramList.add("Slide");
                    EventRecorder.recordEventList("Wallpaper_Showed", paramList);
                    ItemFactory.createItemWithList(217, paramList);
                }
            }
        }
                );
    }

    /**
     * Holds each page view in a field and creates it lazily the first time its position is
     * instantiated. Because destroyItem does nothing, a page added once stays in the container and
     * is reused.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {
        private RecommendWallpaperPage recommendPage;
        private DailyWallpaperPage dailyPage;
        private CategoryWallpaperPage categoryPage;

        /**
         * Indexed by pager position for getPageTitle, in the same order instantiateItem uses:
         * daily, recommended, category.
         */
        private int[] tabTitles = new int[]{
                R.string.wallpaper_daily_text,
                R.string.wallpaper_recommend_text,
                R.string.wallpaper_category_text};

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, since instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout pageView = null;

            // A page is inflated and added only on its first request. Later calls return the same
            // view without adding it again, which works only because destroyItem never removes it.
            if (1 == position) {
                if (null == recommendPage) {
                    createRecommendPage();
                    container.addView(recommendPage, 0);
                }

                pageView = recommendPage;
            } else if (position == 0) {
                if (null == dailyPage) {
                    createDailyPage();
                    container.addView(dailyPage, 0);
                }

                pageView = dailyPage;
            } else {
                if (null == categoryPage) {
                    createCategoryPage();
                    container.addView(categoryPage, 0);
                }

                pageView = categoryPage;
            }

            return pageView;
        }

        @SuppressLint("InflateParams")
        private void createRecommendPage() {

            // Inflated without a parent, so the root layout params from the XML are not applied
            // until the pager adds the view.
            recommendPage = (RecommendWallpaperPage) LayoutInflater.from(activity).inflate(R.layout.layout_recommed_frame, null);
            WallpaperGridView.ImageClickListener recommendClickListener = new WallpaperGridView.ImageClickListener() {

                @Override
                public boolean onImageLongClick(int index) {
                    return false;
                }

                // Opens ViewWallpaperActivity with from=1 and the tapped index, slides it in from
                // the bottom, then tells the page which thumbnail was clicked.
                @Override
                public void onImageClick(int index, boolean deleted) {
                    Intent intent = new Intent(getContext(), ViewWallpaperActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("index", index);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);

                    recommendPage.onThumbnailClicked(index);
                }
            }
                    ;
            recommendPage.setOnImageClickListener(recommendClickListener);
        }

        @SuppressLint("InflateParams")
        private void createDailyPage() {
            dailyPage = (DailyWallpaperPage) LayoutInflater.from(activity).inflate(R.layout.layout_daily_frame, null);
            // The daily page syncs its state right after inflation, before the pager shows it.
            dailyPage.syncDailyState();

            WallpaperGridView.ImageClickListener dailyClickListener = new WallpaperGridView.ImageClickListener() {

                @Override
                public boolean onImageLongClick(int index) {
                    return false;
                }

                @Override
                public void onImageClick(int index, boolean deleted) {
                    Intent intent = new Intent(getContext(), ViewWallpaperActivity.class);
                    intent.putExtra("from", 0);
                    intent.putExtra("index", index);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                    dailyPage.logThumbnailClick(index);
                }
            }
                    ;

            dailyPage.setOnImageClickListener(dailyClickListener);
        }

        @SuppressLint("InflateParams")
        private void createCategoryPage() {
            // The category page gets no click listener here.
            categoryPage = (CategoryWallpaperPage) LayoutInflater.from(activity).inflate(R.layout.layout_category_frame, null);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
            return getContext().getString(tabTitles[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = 0;
            if (object == recommendPage) {
                position = 1;
            } else if (object == dailyPage) {
                position = 0;
            } else {
                position = 3;
            }
            return position;
        }

        /**
         * Refreshes only the recommended and daily pages, skipping either one that has not been
         * created yet. The category page is not refreshed here.
         */
        public void refreshPages() {
            if (null != recommendPage) {
                recommendPage.refresh();
            }
            if (null != dailyPage) {
                dailyPage.refresh();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
