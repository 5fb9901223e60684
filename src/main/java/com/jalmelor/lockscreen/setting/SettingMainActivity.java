/*
 * Runs the lock-screen settings main screen: a row of four tabs switches among four fragments that
 * share one content frame, and a navigation drawer whose items act only once the drawer has
 * closed. The shared state is `currentPage` (-1 until the first switch) and `currentFragment`.
 * `switchPage` plays the old tab's revert animation, animates the new tab, shows its fragment, and
 * only then stores the new index. The page comes from the launch intent in `onCreate`; a later
 * intent is stored by `onNewIntent` and applied in `onPostResume`. The screen also reports
 * home-key presses with the visible tab name, turns the locker service on or off, and shows
 * floating guide windows.
 */
package com.jalmelor.lockscreen.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.ScreenLockApplication;
import com.jalmelor.lockscreen.feedback.SettingFeedbackActivity;
import com.jalmelor.lockscreen.setting.view.IndicatorView;
import com.jalmelor.lockscreen.setting.view.LockerEnableDialog;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenChecker;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.view.FloatingWindow;
import com.jalmelor.lockscreen.view.ThemeAppliedToast;
import com.screen.lock.theme.wallpaper.R;

/**
 * Acts as the click listener for the four tabs and the four drawer items, and as the observer of
 * the "EVENT_LOCKER_ENABLED" notification.
 */
public class SettingMainActivity extends AppCompatActivity implements View.OnClickListener, com.tormerio.commons.notificationcenter.NotificationObserver {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private TextView drawerDisableText;

    private IndicatorView tabIndicator;
    /**
     * The tab arrays are indexed by page number: 0 wallpaper, 1 theme, 2 password, 3 setting. The
     * same index selects the drawables in `tabAnimIds` and `tabRevertAnimIds`, so the order must
     * stay the same everywhere.
     */
    private View[] tabViews = new View[4];
    private ImageView[] tabIcons = new ImageView[4];
    private TextView[] tabTitles = new TextView[4];
    private View settingBadge;
    private LinearLayout localWallpaperButton;


    /**
     * -1 means no tab is selected yet. `deselectTab` ignores negative indexes, so the first
     * `switchPage` only selects.
     */
    private int currentPage = -1;

    private WallpaperTabsFragment wallpaperFragment;
    private ThemeFragment themeFragment;
    private PasswordSelectFragment passwordFragment;
    private AllSettingsFragment settingFragment;

    /**
     * Null until the first page is shown. While it is null, the show*Page methods add the new
     * fragment without hiding anything.
     */
    private Fragment currentFragment;

    /**
     * Each flag is set by a drawer item click and consumed in `onDrawerClosed`, so the action runs
     * after the drawer is shut. If several are set, only the first in the order review, feedback,
     * update, disable runs; the rest stay set until a later close.
     */
    private boolean pendingReview = false;
    private boolean pendingFeedback = false;
    private boolean pendingUpdate = false;
    private boolean pendingDisable = false;

    /**
     * Shared by the rate guide and the notification guide. `dismissGuide` nulls it, so the next
     * guide inflates a fresh view.
     */
    private FloatingWindow guideWindow;

    private Handler handler = new Handler();

    /**
     * Animations played when a tab becomes selected, indexed like the tab arrays.
     */
    public static final int[] tabAnimIds = new int[]{
            R.drawable.setting_main_wallpaper_anim,
            R.drawable.setting_main_theme_anim,
            R.drawable.setting_main_password_anim,
            R.drawable.setting_main_setting_anim,
    };


    /**
     * Animations played when a tab loses selection, indexed like `tabAnimIds`.
     */
    public static final int[] tabRevertAnimIds = new int[]{
            R.drawable.setting_main_wallpaper_anim_revert,
            R.drawable.setting_main_theme_anim_revert,
            R.drawable.setting_main_password_anim_revert,
            R.drawable.setting_main_setting_anim_revert,
    };


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Crash reporting starts only when the application reports it as initialized and debug
        // logging is off.
        if (ScreenLockApplication.isFabricInitialized() && !com.tormerio.commons.utils.Logger.isDebugEnabled()) {
            io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        }

        setContentView(R.layout.layout_setting_main_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The local-wallpaper button is made visible by the wallpaper and theme pages and hidden
        // by the password and setting pages.
        localWallpaperButton = (LinearLayout) findViewById(R.id.go_local_wallpaper);
        localWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingMainActivity.this, LocalActivity.class);
                AppUtils.startActivitySafely(SettingMainActivity.this, intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.nothing);
                // The report code depends on whether the wallpaper page (index 0) is the one
                // showing.
                if (currentPage == 0) {
                    ResultReporter.reportResult(231, "", true);
                } else {
                    ResultReporter.reportResult(372, "", true);
                }
            }
        });


        // The order matters. `initNavigationHeader` needs the `navigationView` found in
        // `initNavigationDrawer`, and `handleIntent` calls `switchPage`, which needs the tab views
        // from `initTabs`.
        initNavigationDrawer();
        initTabs();
        initNavigationHeader();
        handleIntent(getIntent());

        // `ACTION_CLOSE_SYSTEM_DIALOGS` is how home-key presses reach `homeKeyReceiver`. It is
        // unregistered in `onDestroy`.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);

        com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("EVENT_LOCKER_ENABLED", this);

        ResultReporter.reportResult(503, "", true);
        // The count is incremented on every creation, and the guide opens only when it equals
        // exactly 2 and notification-listener access is off. For example, it can open on the
        // second creation but never on the third or later.
        int launchCount = LockScreenSettings.incrementMainSettingsLaunchCount();
        if (launchCount == 2 && !AppUtils.isNotificationListenerEnabled(this)) {
            showNotificationAccessGuide(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge shows only while the lock screen is active and the user has not yet opened the
        // setting tab with the badge visible.
        if (!LockScreenSettings.isBadgeClicked() && LockScreenChecker.isLockScreenActive()) {
            settingBadge.setVisibility(View.VISIBLE);
        } else {
            settingBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(homeKeyReceiver);
        com.tormerio.commons.notificationcenter.NotificationCenter.removeObserver("EVENT_LOCKER_ENABLED", this);
    }

    @Override
    public void onReceive(String s, com.tormerio.commons.utils.EventBundle eventData) {
        com.tormerio.commons.utils.Logger.debug("MainSetting", "onReceive s == " + s);
        switch (s) {
            case "EVENT_LOCKER_ENABLED":
                drawerDisableText.setText(getString(R.string.setting_disable_text));
                break;
        }

    }

    /**
     * Picks the starting page. A first launch goes to page 0 and, without overlay permission, also
     * shows the enable dialog with no follow-up action. Other intents use the "page_index" extra
     * (default 0), and a null intent goes to page 0.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getBooleanExtra("EXTRA_IS_FIRST_LAUNCH", false)) {
                switchPage(currentPage, 0, intent);
                if (!AppUtils.canDrawOverlays()) {
                    LockerEnableDialog.createEnableDialogTracked(SettingMainActivity.this, null).show();
                }
            } else {
                int page = intent.getIntExtra("page_index", 0);
                // While `currentPage` is still -1, `switchPage` deselects nothing, so tab 0 is
                // given its unselected look here before the target tab is selected.
                deselectTab(0);
                switchPage(currentPage, page, intent);
            }
        } else {
            switchPage(currentPage, 0, intent);
        }
        // Clearing the intent makes `onPostResume` skip it, so the same launch intent is not
        // applied twice.
        setIntent(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        com.tormerio.commons.utils.Logger.error("setting main on new intent!");

        if (intent == null) {
            return;
        }

        setIntent(intent);

        Fragment settingFragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if (settingFragment instanceof AllSettingsFragment) {
            ((AllSettingsFragment) settingFragment).handleLaunchIntent(intent);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (getIntent() != null) {
            int page = getIntent().getIntExtra("page_index", currentPage);
            if (page != currentPage) {
                switchPage(currentPage, page, getIntent());
            }
            setIntent(null);
        }
    }

    private void initNavigationDrawer() {
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Passing null turns off tinting, so the menu icons keep their own colours.
        navigationView.setItemIconTintList(null);

        findViewById(R.id.navigation_item_review).setOnClickListener(this);
        findViewById(R.id.navigation_item_feedback).setOnClickListener(this);
        findViewById(R.id.navigation_item_update).setOnClickListener(this);
        findViewById(R.id.navigation_item_disable).setOnClickListener(this);
        drawerDisableText = (TextView) findViewById(R.id.tv_drawer_disable_locker);
        // The label follows the stored locker state; when the locker is off it offers to enable
        // it.
        if (!LockScreenSettings.isScreenLockerEnabled()) {
            drawerDisableText.setText(getString(R.string.setting_enable_locker));
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ResultReporter.reportResult(363, "", true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Only one pending action runs per close, in a fixed priority order, and its flag
                // is cleared first so a later close does not repeat it.
                if (pendingReview) {
                    pendingReview = false;
                    DataSyncClient.getInstance().openMarket();
                    ResultReporter.reportResult(208, "", true);
                    showRateGuide();
                } else if (pendingFeedback) {
                    pendingFeedback = false;
                    ResultReporter.reportResult(209, "", true);
                    Intent feedbackIntent = new Intent(SettingMainActivity.this, SettingFeedbackActivity.class);
                    feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    feedbackIntent.putExtra("from", "FeedbackClick");
                    AppUtils.startActivitySafely(SettingMainActivity.this, feedbackIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (pendingUpdate) {
                    pendingUpdate = false;
                    DataSyncClient.getInstance().openMarket();
                    ResultReporter.reportResult(210, "", true);
                } else if (pendingDisable) {
                    pendingDisable = false;
                    // The disable item toggles. An enabled locker gets a confirmation dialog; a
                    // disabled one is enabled at once, its service started, a toast shown and the
                    // label switched back.
                    if (LockScreenSettings.isScreenLockerEnabled()) {
                        showDisableDialog();
                        ResultReporter.reportResult(203, "", true);
                    } else {
                        LockScreenSettings.setScreenLockerEnabled(true);
                        Intent serviceIntent = LockService.createServiceIntent();
                        SettingMainActivity.this.startService(serviceIntent);
                        Toast toast = ThemeAppliedToast.makeToast(SettingMainActivity.this, getString(R.string.setting_locker_enable));
                        toast.show();
                        drawerDisableText.setText(R.string.setting_disable_text);
                        ResultReporter.reportResult(551, "", true);
                    }
                }
            }
        };
        // `syncState` aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    private void initTabs() {
        tabIndicator = (IndicatorView) findViewById(R.id.tab_indicator);

        settingBadge = findViewById(R.id.badge_setting);

        tabViews[0] = findViewById(R.id.tab_wallpaper);
        tabViews[1] = findViewById(R.id.tab_theme);
        tabViews[2] = findViewById(R.id.tab_password);
        tabViews[3] = findViewById(R.id.tab_setting);
        for (View tab : tabViews) {
            tab.setOnClickListener(this);
        }
        tabIcons[0] = (ImageView) findViewById(R.id.tab_wallpaper_icon);
        tabIcons[1] = (ImageView) findViewById(R.id.tab_theme_icon);
        tabIcons[2] = (ImageView) findViewById(R.id.tab_password_icon);
        tabIcons[3] = (ImageView) findViewById(R.id.tab_setting_icon);

        tabTitles[0] = (TextView) findViewById(R.id.tab_wallpaper_title);
        tabTitles[1] = (TextView) findViewById(R.id.tab_theme_title);
        tabTitles[2] = (TextView) findViewById(R.id.tab_password_title);
        tabTitles[3] = (TextView) findViewById(R.id.tab_setting_title);

		// In the standard flavour the theme tab is hidden, but index 1 stays in every array, so
		// the page numbers do not shift.
		if (AppUtils.isStandardFlavor()) {
			tabViews[1].setVisibility(View.GONE);
		}
    }

    private void initNavigationHeader() {
        // Tapping the drawer header just closes the drawer.
        View navigationHeader = navigationView.inflateHeaderView(R.layout.layout_setting_main_activity_navigation_header);
        if (navigationHeader != null) {
            navigationHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawers();
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_wallpaper: {
                ResultReporter.reportResult(502, "Wallpaper", true);
                switchPage(currentPage, 0, getIntent());
                break;
            }
            case R.id.tab_theme: {
                ResultReporter.reportResult(502, "Theme", true);
                switchPage(currentPage, 1, getIntent());
                break;
            }
            case R.id.tab_password: {
                // The password page opens directly only when `shouldShowLocker` holds. Otherwise
                // the switch is handed to the enable dialog as a runnable, and the dialog decides
                // whether it runs.
                Runnable switchPageRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ResultReporter.reportResult(502, "Password", true);
                        switchPage(currentPage, 2, getIntent());
                    }
                };
                if (LockScreenSettings.shouldShowLocker()) {
                    switchPageRunnable.run();
                } else {
                    LockerEnableDialog.createEnableDialogTracked(this, switchPageRunnable).show();
                }
                break;
            }
            case R.id.tab_setting: {
                final Runnable switchPageRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ResultReporter.reportResult(502, "Setting", true);
                        switchPage(currentPage, 3, getIntent());
                        // The badge is hidden, and stored as clicked, only when it was visible at
                        // the moment the setting page opened.
                        if (settingBadge.getVisibility() == View.VISIBLE) {
                            settingBadge.setVisibility(View.GONE);
                            LockScreenSettings.setBadgeClicked(true);
                        }
                    }
                };
                if (LockScreenSettings.shouldShowLocker()) {
                    switchPageRunnable.run();
                } else {
                    LockerEnableDialog.createEnableDialogTracked(this, switchPageRunnable).show();
                }
                break;
            }
            case R.id.navigation_item_review: {
                // Drawer items only set their pending flag and close the drawer; the work happens
                // in `onDrawerClosed`.
                pendingReview = true;
                drawerLayout.closeDrawers();
                break;
            }
            case R.id.navigation_item_feedback: {
                pendingFeedback = true;
                drawerLayout.closeDrawers();
                break;
            }
            case R.id.navigation_item_update: {
                pendingUpdate = true;
                drawerLayout.closeDrawers();
                break;
            }
            case R.id.navigation_item_disable: {
                pendingDisable = true;
                drawerLayout.closeDrawers();
                break;
            }
        }
    }


    /**
     * The parameter `currentPage` shadows the field, and callers pass the field. Switching to the
     * page already shown does nothing, so tapping the active tab again has no effect. Example from
     * page 0 to page 2: tab 0 reverts, tab 2 animates in, the password fragment gets the intent
     * extras, and the field becomes 2 at the end.
     */
    private void switchPage(int currentPage, int page, Intent intent) {
        if (currentPage == page) {
            return;
        }

        deselectTab(currentPage);
        selectTab(page);

        // Extras stay null when the intent is null, for example after `onPostResume` or the
        // disable dialog cleared or passed none.
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        switch (page) {
            case 0:
                showWallpaperPage();
                break;
            case 1:
                showThemePage(extras);
                break;
            case 2:
                showPasswordPage(extras);
                break;
            case 3:
                showSettingPage(extras);
                break;
        }
        this.currentPage = page;
    }


    /**
     * Negative indexes (the initial -1) are ignored. The cast assumes each tab drawable is an
     * `AnimationDrawable`. The title is dimmed to 45% opacity.
     */
    private void deselectTab(int page) {
        if (page < 0) {
            return;
        }
        tabIcons[page].setImageResource(tabRevertAnimIds[page]);
        ((AnimationDrawable) tabIcons[page].getDrawable()).start();
        tabTitles[page].setAlpha(0.45f);
        tabTitles[page].setTextColor(getResources().getColor(R.color.primary_text));
    }

    /**
     * Moves the indicator, plays the forward animation, and gives the title full opacity and the
     * primary colour.
     */
    private void selectTab(int page) {
        tabIndicator.animateToPage(page);
        tabIcons[page].setImageResource(tabAnimIds[page]);
        ((AnimationDrawable) tabIcons[page].getDrawable()).start();
        tabTitles[page].setAlpha(1f);
        tabTitles[page].setTextColor(getResources().getColor(R.color.primary));
    }


    /**
     * The fragment is created on first use and never removed. Later visits hide the current
     * fragment and show the existing one, which keeps its state. `commitAllowingStateLoss` lets
     * the commit go through even after the activity state was saved. This page takes no extras.
     */
    private void showWallpaperPage() {
        if (wallpaperFragment == null) {
            wallpaperFragment = new WallpaperTabsFragment();
        }
        showLocalWallpaperButton();
        if (wallpaperFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(wallpaperFragment).commitAllowingStateLoss();
        } else {
            if (currentFragment == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.frame_content, wallpaperFragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.frame_content, wallpaperFragment).commitAllowingStateLoss();
            }
        }
        currentFragment = wallpaperFragment;
    }

    private void showThemePage(Bundle extras) {
        if (themeFragment == null) {
            themeFragment = new ThemeFragment();
        }
        // The theme fragment always receives the extras, even when they are null.
        themeFragment.setInitialArguments(extras);
        showLocalWallpaperButton();
        if (themeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(themeFragment).commitAllowingStateLoss();
        } else {
            if (currentFragment == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.frame_content, themeFragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.frame_content, themeFragment).commitAllowingStateLoss();
            }
        }
        currentFragment = themeFragment;
    }

    private void showPasswordPage(Bundle extras) {
        if (passwordFragment == null) {
            passwordFragment = new PasswordSelectFragment();
        }
        // The password fragment always receives the extras, even when they are null.
        passwordFragment.setPendingArguments(extras);
        hideLocalWallpaperButton();
        if (passwordFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(passwordFragment).commitAllowingStateLoss();
        } else {
            if (currentFragment == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.frame_content, passwordFragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.frame_content, passwordFragment).commitAllowingStateLoss();
            }
        }
        currentFragment = passwordFragment;
    }

    private void showSettingPage(Bundle extras) {
        if (settingFragment == null) {
            settingFragment = new AllSettingsFragment();
        }
        // The settings fragment only receives non-null extras, so arguments from an earlier visit
        // are kept when none arrive.
        if (extras != null) {
            settingFragment.setPendingArguments(extras);
        }
        hideLocalWallpaperButton();
        if (settingFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).show(settingFragment).commitAllowingStateLoss();
        } else {
            if (currentFragment == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.frame_content, settingFragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).add(R.id.frame_content, settingFragment).commitAllowingStateLoss();
            }
        }
        currentFragment = settingFragment;
    }


    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            finish();
        }
    }


    /**
     * On a home-key press ("reason" extra equal to "homekey"), reports a name for the visible tab.
     * The wallpaper and theme pages are named by their inner tab when their fragment exists. For
     * example, wallpaper inner page 1 gives "Recommend", any inner page from 2 up gives
     * "Category", and theme inner tab 0 gives "Locker". With `currentPage` at -1 the name stays
     * null.
     */
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {


                    String tab_name = null;
                    switch (currentPage) {
                        case 0: {
                            if (wallpaperFragment == null) {
                                tab_name = "Wallpaper";
                            } else {
                                switch (wallpaperFragment.getCurrentPage()) {
                                    case 0: {
                                        tab_name = "Daily";
                                        break;
                                    }
                                    case 1: {
                                        tab_name = "Recommend";
                                        break;
                                    }
                                    default: {
                                        tab_name = "Category";
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 1: {
                            if (themeFragment == null) {
                                tab_name = "Theme";
                            } else {
                                switch (themeFragment.getCurrentTab()) {
                                    case 0: {
                                        tab_name = "Locker";
                                        break;
                                    }
                                    default: {
                                        tab_name = "Launcher";
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 2: {
                            tab_name = "Password";
                            break;
                        }
                        case 3: {
                            tab_name = "Settings";
                            break;
                        }
                    }

                    ResultReporter.reportResult(384, tab_name, true);


                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101: {
                com.tormerio.commons.utils.Logger.debug("MainSetting", "onActivityResult  ret == " + resultCode + "  canDOL == " + AppUtils.canDrawOverlays());

                break;
            }
        }
    }


    /**
     * Reuses an existing guide window if one is present. A touch anywhere, or a released back key,
     * dismisses it.
     */
    private void showRateGuide() {
        if (guideWindow == null) {
            guideWindow = (FloatingWindow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_rate_guide_view, null);
        }
        guideWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissGuide();
                return true;
            }
        });
        guideWindow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to the key-up keeps the back press from being handled twice; all
                // other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    dismissGuide();
                    return true;
                }
                return false;
            }
        });
        guideWindow.setFocusableInTouchMode(true);
        guideWindow.requestFocus();
        guideWindow.showWithTimeout(-1L);
    }

    /**
     * Hides the window, drops its listeners and forgets it, so the next guide is built anew.
     */
    private void dismissGuide() {
        if (guideWindow != null) {
            guideWindow.hide();
            guideWindow.clearListeners();
            guideWindow = null;
        }
    }

    private void hideLocalWallpaperButton() {
        localWallpaperButton.setVisibility(View.GONE);
    }

    private void showLocalWallpaperButton() {
        localWallpaperButton.setVisibility(View.VISIBLE);
    }

    /**
     * Asks before disabling, on a dialog whose window background is made transparent with colour
     * 0.
     */
    private void showDisableDialog() {
        final Dialog dialog = new Dialog(this, R.style.TransBackgroundDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_disable_locker_view, null);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ResultReporter.reportResult(364, "Cancel", true);
            }
        });
        view.findViewById(R.id.disable_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                stopService(LockService.createServiceIntent());
                LockScreenSettings.setScreenLockerEnabled(false);
                drawerDisableText.setText(R.string.setting_enable_locker);
                Toast toast = ThemeAppliedToast.makeToast(SettingMainActivity.this, getString(R.string.setting_locker_disable));
                toast.show();
                // Pages 2 and 3, which `onClick` opens only while `shouldShowLocker` holds, are
                // left for the wallpaper page, with no intent extras.
                if (currentPage >= 2) {
                    switchPage(currentPage, 0, null);
                }
                ResultReporter.reportResult(364, "Disable", true);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Below API 18 this opens accessibility settings; otherwise it opens notification-listener
     * settings. It then records the event and overlays the guide. If starting the settings screen
     * throws one of the caught exceptions, the recording and the guide are skipped silently.
     */
    private void showNotificationAccessGuide(final int from) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 1000);
            } else {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 2000);
            }
            EventRecorder.recordEvent("Setting_Notification_Access_Shown", "FROM", "FirstOpen");
            ItemFactory.createItemWithKey(244, "FirstOpen");
            com.tormerio.commons.utils.Logger.error("showNotificationView" + (guideWindow == null));
            showNotificationGuide(from);

        } catch (ActivityNotFoundException | SecurityException | NullPointerException ignore) {
        }
    }

    private void showNotificationGuide(int from) {
        com.tormerio.commons.utils.Logger.error("showNotificationView" + (guideWindow == null));
        // `from` is handed to the data client before any permission check, so it is stored even
        // when no guide appears.
        DataSyncClient.getInstance().setNotificationLaunchMode(from);

        // From API 23, without overlay permission the guide cannot be drawn. The activity is
        // finished instead, posted to the handler so it happens after the current call
        // (`onCreate`) returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(com.tormerio.app.framework.AppContextHolder.getContext())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        }

        // Listeners are attached only when the view is inflated here; a window still held from the
        // rate guide keeps the ones attached there.
        if (guideWindow == null) {
            guideWindow = (FloatingWindow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_notification_guide, null);

            guideWindow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissGuide();
                    return true;
                }
            });
            guideWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                        dismissGuide();
                        return true;
                    }
                    return false;
                }
            });
        }

        guideWindow.setFocusableInTouchMode(true);
        guideWindow.requestFocus();
        guideWindow.showAfter(500L, -1L);
    }

}
