package com.jalmelor.lockscreen.lockscreen;

import static com.jalmelor.lockscreen.lockscreen.LockScreenTest.find;
import static com.jalmelor.lockscreen.lockscreen.LockScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.lockscreen.IntruderSelfieManager;
import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.lockscreen.view.MainFrame;
import com.jalmelor.lockscreen.lockscreen.view.SnapSurfaceView;
import com.jalmelor.lockscreen.lockscreen.view.UnlockFrame;
import com.jalmelor.lockscreen.lockscreen.view.UnlockSuspendManager;
import com.jalmelor.lockscreen.setting.IntruderAlbumViewActivity;
import com.jalmelor.lockscreen.setting.LocalInfo;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.view.Lock9View;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.camera.CameraManager;
import com.tormerio.commons.notificationcenter.NotificationCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Unlocking with a pattern or a PIN stored as the settings screens store it, the slide-up unlock, and the
 * actions that wait for the right input.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenUnlockTest {
    private static final int[] PIN_KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine};

    private Application app;
    private ServiceController<LockService> service;

    /**
     * The app's start hands these managers its Application only when they don't exist yet; tests share one JVM
     * and each has an Application of its own, so each starts them afresh as the app's start does.
     */
    static void freshManagers(Application app) {
        ReflectionHelpers.setStaticField(SystemSettingManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UnlockSuspendManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LockScreenController.class, "instance", null);
        SystemSettingManager.init(app);
        UnlockSuspendManager.initialize(app);
        LockScreenController.init(app);
    }

    /** Stores the code as SettingGestureActivity (type 0) or SettingPinActivity (type 1) do, then locks. */
    private void lockWith(int type, String code) {
        app = RuntimeEnvironment.getApplication();
        freshManagers(app);
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        LockScreenSettings.setScreenLockerEnabled(true);
        if (code != null) {
            LockScreenSettings.setGesturePassword(AppUtils.md5(LockScreenSettings.getPasswordPrefix() + code));
            LockScreenSettings.setPasswordType(type);
        }
        service = Robolectric.buildService(LockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1000);
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static boolean locked() {
        return LockScreenController.getInstance().isShowing();
    }

    private static String notice() {
        return ((TextView) find(UnlockFrame.class).findViewById(R.id.notice)).getText().toString();
    }

    private String text(int id) {
        return app.getString(id);
    }

    private static void typePin(String pin) {
        for (char digit : pin.toCharArray()) {
            find(UnlockFrame.class).findViewById(PIN_KEYS[digit - '0']).performClick();
        }
        idle(300);
    }

    /** Drags through the cells (0..8, row by row) of the pattern view. */
    private static void drawPattern(int... cells) {
        Lock9View pattern = find(Lock9View.class);
        if (pattern.getChildAt(0).getWidth() == 0) {
            pattern.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            pattern.layout(0, 0, 900, 900);
        }
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            View cell = pattern.getChildAt(cells[i]);
            float x = (cell.getLeft() + cell.getRight()) / 2f;
            float y = (cell.getTop() + cell.getBottom()) / 2f;
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle(1200);
    }

    static void drag(View view, float fromY, float toY, long millis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 5, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis + 10, MotionEvent.ACTION_UP, 100, toY, 0));
        idle(1500);
    }

    private boolean started(String action, String packageName) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (action != null && action.equals(i.getAction())
                    || packageName != null && i.getComponent() != null && packageName.equals(i.getComponent().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** An installed app whose activity answers the action and starts from the launcher. */
    static void install(ComponentName component, String action) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, new IntentFilter(action));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, launcher);
    }

    private void installCamera() {
        install(new ComponentName("com.example.camera", "com.example.camera.Main"), MediaStore.ACTION_IMAGE_CAPTURE);
    }

    @Test
    public void patternUnlocksOnlyWithTheStoredPattern() {
        lockWith(0, "0125");
        find(LockScreenWindow.class).setCurrentPage(0, false);
        idle(500);

        drawPattern(0, 1);
        assertEquals(text(R.string.set_gesture_passwd_least), notice());
        drawPattern(0, 1, 2, 4);
        assertEquals(text(R.string.unlock_notice_wrong_pattern), notice());
        assertTrue(locked());

        drawPattern(0, 1, 2, 5);
        assertFalse(locked());
    }

    @Test
    public void pinUnlocksOnlyWithTheStoredPin() {
        lockWith(1, "2580");
        find(LockScreenWindow.class).setCurrentPage(0, false);
        idle(500);
        assertEquals(text(R.string.unlock_notice_input_pin), notice());

        typePin("1111");
        assertEquals(text(R.string.unlock_notice_wrong_pin), notice());
        assertTrue(locked());

        typePin("2580");
        assertFalse(locked());
    }

    @Test
    public void tooManyWrongTriesDisableInputUntilTheSuspendAlarmFires() throws Exception {
        lockWith(1, "2580");
        find(LockScreenWindow.class).setCurrentPage(0, false);
        idle(500);
        for (int i = 0; i < 5; i++) {
            typePin("1111");
        }
        assertEquals(text(R.string.unlock_notice_too_many_time_pin), notice());
        typePin("2580");
        assertTrue(locked());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 30_000, alarm.getTriggerAtMs(), 1000);
        alarm.operation.send();
        idle(100);
        typePin("2580");
        assertFalse(locked());
    }

    /** A camera whose picture is a real JPEG; Robolectric's own hands over no bytes. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void wrongPinsReachingTheSelfieCountLeaveAPhotoThatTheAlbumListsFirstAndTheOwnersUnlockShows() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        File album = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Intruder Selfies");
        album.mkdirs();
        new File(album, "1000.jpg").createNewFile();
        LockScreenSettings.setIntruderSelfieEnabled(true);
        LockScreenSettings.setIntruderSelfieTimes(2);
        lockWith(1, "2580");
        find(LockScreenWindow.class).setCurrentPage(0, false);
        idle(500);

        typePin("1111");
        assertNull(find(SnapSurfaceView.class));
        typePin("1111");
        SnapSurfaceView snap = find(SnapSurfaceView.class);
        // Robolectric's surface never comes up by itself.
        for (SurfaceHolder.Callback callback : shadowOf(snap).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(snap.getHolder());
        }
        for (int i = 0; i < 100 && snap.getParent() != null; i++) {
            Thread.sleep(20);
            idle(100);
        }
        ShadowCamera.clearCameraInfo();

        assertNull(snap.getParent());
        List<LocalInfo> photos = IntruderSelfieManager.getInstance().getSelfies();
        assertEquals(2, photos.size());
        assertNotNull(BitmapFactory.decodeFile(photos.get(0).getLocalPath()));

        // The owner's unlock then opens the alert with that photo.
        typePin("2580");
        Intent alert = shadowOf(app).getNextStartedActivity();
        if (alert.getComponent().getClassName().equals(DismissKeyguardActivity.class.getName())) {
            alert = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(IntruderAlbumViewActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(photos.get(0).getLocalPath(), alert.getStringExtra("URL"));
        IntruderAlbumViewActivity viewer = Robolectric.buildActivity(IntruderAlbumViewActivity.class, alert).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.intruder_album_cancel_image).getVisibility());
        assertNull(IntruderSelfieManager.getInstance().getLastPath());
    }

    @Test
    public void draggingTheMainPageUpAQuarterUnlocksInSlideUpMode() {
        LockScreenSettings.setUnlockMotionValue(1);
        lockWith(0, null);
        MainFrame mainFrame = find(MainFrame.class);
        int height = find(LockScreenWindow.class).getHeight();

        drag(mainFrame, height * 0.8f, height * 0.7f, 400);
        assertTrue(locked());

        drag(mainFrame, height * 0.8f, height * 0.4f, 400);
        assertFalse(locked());
    }

    @Test
    public void flingingTheMainPageUpUnlocksInSlideUpMode() {
        LockScreenSettings.setUnlockMotionValue(1);
        lockWith(0, null);
        MainFrame mainFrame = find(MainFrame.class);
        int height = find(LockScreenWindow.class).getHeight();

        drag(mainFrame, height * 0.8f, height * 0.65f, 40);
        assertFalse(locked());
    }

    @Test
    public void systemSettingsWaitForTheRightPin() {
        lockWith(1, "2580");
        install(new ComponentName("com.android.settings", "com.android.settings.Settings"), Settings.ACTION_SETTINGS);
        NotificationCenter.postNotification("EVENT_GOTO_SYSTEM_SETTINGS");
        idle(1000);
        assertTrue(locked());
        assertFalse(started(Settings.ACTION_SETTINGS, null));

        typePin("2580");
        idle(500);
        assertTrue(started(Settings.ACTION_SETTINGS, null));
        assertFalse(locked());
    }

    @Test
    public void cameraCornerOpensTheCameraAfterTheRightPin() {
        lockWith(1, "2580");
        installCamera();
        View corner = find(MainFrame.class).findViewById(R.id.camera_container);
        int height = find(LockScreenWindow.class).getHeight();

        drag(corner, height * 0.9f, height * 0.3f, 600);
        assertTrue(locked());
        assertFalse(started(null, "com.example.camera"));

        typePin("2580");
        assertTrue(started(null, "com.example.camera"));
        assertFalse(locked());
    }

    @Test
    public void cameraIsRefusedWhileTheTorchIsOn() throws Exception {
        lockWith(0, null);
        installCamera();
        CameraManager.getInstance().turnOnTorch();
        try {
            View corner = find(MainFrame.class).findViewById(R.id.camera_container);
            int height = find(LockScreenWindow.class).getHeight();

            drag(corner, height * 0.9f, height * 0.3f, 600);

            assertTrue(locked());
            assertFalse(started(null, "com.example.camera"));
        } finally {
            CameraManager.getInstance().turnOffTorch();
        }
    }
}
