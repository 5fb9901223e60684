package com.jalmelor.lockscreen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.lockscreen.boost.BlackHoleView;
import com.jalmelor.lockscreen.lockscreen.boost.CleanAppsAnimationView;
import com.jalmelor.lockscreen.lockscreen.guide.LightScrollerGuide;
import com.jalmelor.lockscreen.lockscreen.view.MainFrame;
import com.jalmelor.lockscreen.lockscreen.view.UnlockFrame;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.camera.CameraManager;
import com.tormerio.clean.CleanTestSupport;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.utils.EventBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock window as LockService runs it: shown on screen off, with its main page, toggle
 * panel and quick apps.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;
    private ServiceController<LockService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        forgetController();
        LockScreenController.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        LockScreenSettings.setScreenLockerEnabled(true);
        service = Robolectric.buildService(LockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1000);
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        service.destroy();
        // The window leaves its views once the main looper runs; a later test can't run it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The controller keeps the first context it is given; each test's app is a new one. */
    public static void forgetController() throws Exception {
        if (LockScreenController.getInstance() != null) {
            LockScreenController.getInstance().stop();
        }
        Field instance = LockScreenController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idleInFrames(long millis) {
        for (long t = 0; t < millis; t += 50) {
            idle(50);
        }
    }

    private List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            started.add(intent);
        }
        return started;
    }

    public static <T extends View> T find(Class<T> type) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            T found = find(views.get(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void screenOffShowsTheLockAndUnlockingRemovesIt() {
        assertTrue(LockScreenController.getInstance().isShowing());
        assertNotNull(find(MainFrame.class));

        LockScreenController.getInstance().setFlag(false);
        idle(2000);

        assertFalse(LockScreenController.getInstance().isShowing());
        assertEquals(DismissKeyguardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void windowFollowsTheSystemBrightness() {
        SystemSettingManager.getInstance().setBrightness(51);
        idle(100);

        LockScreenWindow window = find(LockScreenWindow.class);
        assertEquals(0.2f, ((WindowManager.LayoutParams) window.getLayoutParams()).screenBrightness, 0.01f);
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOff() throws InterruptedException {
        View flashlight = find(MainFrame.class).findViewById(R.id.flashlight_container);
        flashlight.performClick();
        for (int i = 0; i < 50 && !CameraManager.getInstance().isTorchOn(); i++) {
            Thread.sleep(20);
        }
        assertTrue(CameraManager.getInstance().isTorchOn());

        flashlight.performClick();
        for (int i = 0; i < 50 && CameraManager.getInstance().isTorchOn(); i++) {
            Thread.sleep(20);
        }
        assertFalse(CameraManager.getInstance().isTorchOn());
    }

    @Test
    public void closeForeverTurnsTheLockerOff() {
        find(MainFrame.class).findViewById(R.id.lock_screen_img_setting).performClick();
        idle(1000);
        find(View.class).getRootView().findViewById(R.id.txt_close_charging_boost).performClick();
        idle(1000);
        find(View.class).getRootView().findViewById(R.id.alert_close_forever).performClick();
        idle(1000);

        assertFalse(LockScreenSettings.isScreenLockerEnabled());
        assertFalse(LockScreenController.getInstance().isShowing());
    }

    @Test
    public void systemSettingsToggleRunsAtOnceWithoutPassword() {
        find(MainFrame.class).findViewById(R.id.toggle_system_settings).performClick();
        idle(2000);

        assertTrue(startedActivities().stream().anyMatch(i -> Settings.ACTION_SETTINGS.equals(i.getAction())));
        assertFalse(LockScreenController.getInstance().isShowing());
    }

    @Test
    @Config(shadows = CleanTestSupport.MemoryShadow.class)
    public void boostToggleShowsTheBlackHoleUntilItsTipEnds() {
        // 75% of 4 GB in use; the one other running app holds 512 MB, which the boost frees.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf(am).setMemoryInfo(memory);
        shadowOf(am).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("com.example.game", 300, new String[] {"com.example.game"})));
        CleanTestSupport.runApps(new String[] {"com.example.game"}, new int[] {300}, new int[] {512 << 10});
        // Frames come only as the clock moves, so the animations take their real time.
        ShadowChoreographer.setPaused(true);
        MainFrame mainFrame = find(MainFrame.class);
        mainFrame.findViewById(R.id.toggle_boost).performClick();
        idleInFrames(1000);
        BlackHoleView blackHole = find(BlackHoleView.class);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        // 12% of 4 GB freed, the counter falls from 75 to 63
        assertEquals("491", ((TextView) blackHole.findViewById(R.id.tv_boost_ram_size)).getText().toString());
        idleInFrames(4400);
        assertEquals("63", ((TextView) blackHole.findViewById(R.id.txt_ball_memory)).getText().toString());

        idleInFrames(4000);
        assertEquals(null, find(BlackHoleView.class));
    }

    @Test
    public void quickAppSlotLaunchesItsAppAndUnlocks() {
        ComponentName component = new ComponentName("com.example.notes", "com.example.notes.Main");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);

        EventBundle bundle = new EventBundle();
        bundle.putString("QUICK_APP_PACKAGE_NAME", "com.example.notes");
        NotificationCenter.sendNotification("EVENT_START_QUICK_APP", bundle);
        idle(2000);

        assertTrue(startedActivities().stream().anyMatch(i -> i.getComponent() != null && "com.example.notes".equals(i.getComponent().getPackageName())));
        assertFalse(LockScreenController.getInstance().isShowing());
    }

    @Test
    public void swipingToTheUnlockPageUnlocksWithoutPassword() {
        find(LockScreenWindow.class).setCurrentPage(0, false);
        idle(2000);

        assertFalse(LockScreenController.getInstance().isShowing());
    }

    @Test
    public void unlockOptionsSaveTheVibrateChoice() {
        boolean vibrate = LockScreenSettings.isVibrateEnabled();
        find(UnlockFrame.class).findViewById(R.id.option_menu).performClick();
        idle(500);

        ((ToggleButton) find(View.class).getRootView().findViewById(R.id.toggle_button_vibrate_input)).toggle();

        assertEquals(!vibrate, LockScreenSettings.isVibrateEnabled());
    }

    @Test
    public void lightScrollerCardOpensCleanAppsWhichCleansAndCloses() {
        CleanTestSupport.setUp();
        new LightScrollerGuide().onOpen();
        idle(500);
        CleanAppsAnimationView cleanApps = find(CleanAppsAnimationView.class);
        assertNotNull(cleanApps);

        cleanApps.findViewById(R.id.btn_clean).performClick();
        idle(6000);

        assertEquals(null, find(CleanAppsAnimationView.class));
    }
}
