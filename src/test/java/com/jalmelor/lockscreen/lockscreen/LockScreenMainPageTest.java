package com.jalmelor.lockscreen.lockscreen;

import static com.jalmelor.lockscreen.lockscreen.LockScreenTest.find;
import static com.jalmelor.lockscreen.lockscreen.LockScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.lockscreen.quickapp.QuickAppDisplayView;
import com.jalmelor.lockscreen.lockscreen.quickapp.QuickAppEditView;
import com.jalmelor.lockscreen.lockscreen.quickapp.QuickAppSelectView;
import com.jalmelor.lockscreen.lockscreen.quickapp.QuickAppSelectedView;
import com.jalmelor.lockscreen.lockscreen.view.MainFrame;
import com.jalmelor.lockscreen.lockscreen.view.SlidingDrawer;
import com.jalmelor.lockscreen.lockscreen.view.UnlockFrame;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.setting.SettingPinActivity;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.notificationcenter.NotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lock screen's main page: the toggle panel, the quick apps and their editor, the ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class LockScreenMainPageTest {
    private Application app;
    private ServiceController<LockService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        allowTheLock(app);
        for (String name : new String[] {"Atlas", "Notes", "Clock", "Music", "Mail", "Camera"}) {
            install("com.example." + name.toLowerCase(), name);
        }
        AppListManager.getInstance().loadAllInstalledApps();
        for (String name : new ArrayList<>(AppListManager.getInstance().getQuickLaunchPackages())) {
            AppListManager.getInstance().removeQuickLaunchPackage(name);
        }
        service = Robolectric.buildService(LockService.class).create();
    }

    /** The locker on, with the overlay allowed, under a controller that holds this test's app. */
    static void allowTheLock(Application app) throws Exception {
        // The controller keeps the first app it was given; each test has a new one.
        LockScreenTest.forgetController();
        NotificationCardsTest.freshNotificationListManager(app);
        LockScreenController.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        LockScreenSettings.setScreenLockerEnabled(true);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void showLock() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1000);
        shadowOf(app).clearNextStartedActivities();
    }

    private List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            started.add(intent);
        }
        return started;
    }

    private boolean launched(String packageName) {
        for (Intent intent : startedActivities()) {
            if (intent.getComponent() != null && packageName.equals(intent.getComponent().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, 10, toY, 0));
        idle(1000);
    }

    /** The app names shown in the editor's grid and its letter headers, in order. */
    private static List<String> texts(ViewGroup grid) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.item_app_name);
            TextView letter = grid.getChildAt(i).findViewById(R.id.indexer);
            texts.add((name != null ? name : letter).getText().toString());
        }
        return texts;
    }

    /** The grid's row of the app, scrolled into view. */
    private static View row(ViewGroup grid, String name) {
        for (int scroll = 0; scroll < 20; scroll++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView text = grid.getChildAt(i).findViewById(R.id.item_app_name);
                if (text != null && name.contentEquals(text.getText())) {
                    return grid.getChildAt(i);
                }
            }
            grid.scrollBy(0, 100);
            idle(100);
        }
        throw new AssertionError(name);
    }

    @Test
    public void togglePanelOpensOverThePageAndItsLockerSettingsToggleUnlocksIntoSettings() {
        showLock();
        MainFrame mainFrame = find(MainFrame.class);
        SlidingDrawer drawer = find(SlidingDrawer.class);
        assertFalse(drawer.isOpened());

        drag(drawer, drawer.getHeight() - 5, -700);
        assertTrue(drawer.isOpened());
        assertEquals(0f, drawer.getTranslationY(), 0.5f);
        assertEquals(View.INVISIBLE, mainFrame.findViewById(R.id.bottom_operation_area).getVisibility());

        drawer.findViewById(R.id.toggle_locker_settings).performClick();
        idle(2000);

        assertFalse(drawer.isOpened());
        assertEquals(View.VISIBLE, mainFrame.findViewById(R.id.bottom_operation_area).getVisibility());
        Intent settings = startedActivities().stream()
                .filter(i -> i.getComponent() != null && SettingMainActivity.class.getName().equals(i.getComponent().getClassName()))
                .findFirst().get();
        assertEquals(3, settings.getIntExtra("page_index", -1));
        assertFalse(LockScreenController.getInstance().isShowing());
    }

    @Test
    public void quickAppsSavedBeforeARestartAreLoadedAgain() throws Exception {
        // Only the quick apps were saved, and none of the config's recommended apps is installed.
        LockScreenSettings.setQuickLaunchApps("[\"com.example.notes\",\"com.example.mail\"]");
        AppListManager.getInstance().init();
        for (long end = System.currentTimeMillis() + 5000; AppListManager.getInstance().getQuickLaunchPackages().isEmpty()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(List.of("com.example.notes", "com.example.mail"), AppListManager.getInstance().getQuickLaunchPackages());
    }

    @Test
    public void addButtonOpensTheEditorWhichTakesAtMostFiveApps() {
        showLock();
        QuickAppDisplayView slots = find(QuickAppDisplayView.class);
        slots.getChildAt(0).findViewById(R.id.shortcut_app).performClick();
        idle(1000);

        QuickAppEditView editor = find(QuickAppEditView.class);
        assertNotNull(editor);
        QuickAppSelectView grid = editor.findViewById(R.id.select_panel);
        assertEquals(List.of("A", "Atlas", "C"), texts(grid).subList(0, 3));

        for (String name : new String[] {"Atlas", "Camera", "Clock", "Mail", "Music"}) {
            row(grid, name).performClick();
            idle(100);
        }
        row(grid, "Notes").performClick();
        idle(100);

        assertEquals(app.getString(R.string.quick_app_apps_full),
                ((TextView) find(View.class).getRootView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(5, AppListManager.getInstance().getQuickLaunchPackages().size());
        assertFalse(AppListManager.getInstance().getQuickLaunchPackages().contains("com.example.notes"));
        QuickAppSelectedView selected = editor.findViewById(R.id.selected_view);
        assertEquals(View.VISIBLE, selected.getChildAt(4).findViewById(R.id.shortcut_app).getVisibility());
    }

    @Test
    public void withAPinTheQuickAppLaunchesOnlyAfterTheRightInput() {
        SettingPinActivity pin = Robolectric.buildActivity(SettingPinActivity.class).setup().get();
        for (int i = 0; i < 8; i++) {
            pin.findViewById(R.id.one).performClick();
            if (i == 3) {
                idle(300);
            }
        }
        idle(300);
        assertTrue(LockScreenSettings.isPasswordEnabled());
        AppListManager.getInstance().addQuickLaunchPackage("com.example.notes");
        showLock();

        find(QuickAppDisplayView.class).getChildAt(0).findViewById(R.id.shortcut_app).performClick();
        idle(1000);
        UnlockFrame unlock = find(UnlockFrame.class);
        for (int i = 0; i < 4; i++) {
            unlock.findViewById(R.id.two).performClick();
        }
        idle(1000);
        assertFalse(launched("com.example.notes"));
        assertTrue(LockScreenController.getInstance().isShowing());

        for (int i = 0; i < 4; i++) {
            unlock.findViewById(R.id.one).performClick();
        }
        idle(1000);
        assertTrue(launched("com.example.notes"));
        assertFalse(LockScreenController.getInstance().isShowing());
    }

    @Test
    public void fuseAdShowsInItsContainerSwitchesOnTheIntervalAndAClickUnlocks() throws InterruptedException {
        showLock();
        ViewGroup container = find(MainFrame.class).findViewById(R.id.rl_ad_container);
        idle(5000);
        ViewGroup adView = (ViewGroup) container.getChildAt(0);
        View shown = adView.getChildAt(0);
        assertNotNull(shown);
        // The container takes the ad's own height.
        assertEquals(shown.getHeight(), container.getHeight());

        // A config update shortens the refresh interval to 1 s; the timer ticks in real time.
        @SuppressWarnings("unchecked")
        Map<String, Object> autoRefresh = (Map<String, Object>) ConfigManager.getMap("Application", "AutoRefresh");
        autoRefresh.put("interval", 1);
        try {
            NotificationCenter.postNotification("hs.commons.config.CONFIG_CHANGED");
            for (int i = 0; i < 8 && adView.getChildAt(0) == shown; i++) {
                Thread.sleep(700);
                idle(1000);
            }
        } finally {
            autoRefresh.put("interval", 30);
            NotificationCenter.postNotification("hs.commons.config.CONFIG_CHANGED");
        }
        assertNotSame(shown, adView.getChildAt(0));

        adView.getChildAt(0).performClick();
        idle(2000);
        assertFalse(LockScreenController.getInstance().isShowing());
    }
}
