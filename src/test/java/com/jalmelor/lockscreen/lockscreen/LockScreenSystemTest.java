package com.jalmelor.lockscreen.lockscreen;

import static com.jalmelor.lockscreen.lockscreen.LockScreenTest.find;
import static com.jalmelor.lockscreen.lockscreen.LockScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.lockscreen.view.MainFrame;
import com.jalmelor.lockscreen.lockscreen.view.StatusBar;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * What LockService and the lock window do beside unlocking: the status bar, "only this time", the
 * system keyguard, the restart and shutdown flag, and the top-activity watcher.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenSystemTest {
    private Application app;
    private ServiceController<LockService> service;
    private boolean destroyed;

    private void startService(boolean screenOff) {
        app = RuntimeEnvironment.getApplication();
        LockScreenUnlockTest.freshManagers(app);
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        LockScreenSettings.setScreenLockerEnabled(true);
        service = Robolectric.buildService(LockService.class).create();
        if (screenOff) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        }
        idle(1000);
    }

    @After
    public void tearDown() {
        if (!destroyed) {
            service.destroy();
        }
    }

    private static boolean locked() {
        return LockScreenController.getInstance().isShowing();
    }

    private static View bar(int id) {
        return find(StatusBar.class).findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) bar(id)).getText().toString();
    }

    private static int image(int id) {
        return shadowOf(((ImageView) bar(id)).getDrawable()).getCreatedFromResId();
    }

    private void setTimeFormat(String format) {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, format);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(100);
    }

    @Test
    public void statusBarFollowsTimeBatteryAirplaneAndSound() {
        startService(true);

        setTimeFormat("24");
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(R.id.tv_time));
        setTimeFormat("12");
        assertEquals(new SimpleDateFormat("hh:mm").format(new Date()), text(R.id.tv_time));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle(100);
        assertEquals("45% ", text(R.id.tv_battery));
        assertEquals(View.VISIBLE, bar(R.id.iv_battery_charging).getVisibility());

        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle(100);
        assertEquals(View.VISIBLE, bar(R.id.iv_airplane).getVisibility());
        assertEquals(View.GONE, bar(R.id.iv_mobile_strength).getVisibility());
        assertEquals(View.VISIBLE, bar(R.id.iv_sound).getVisibility());
    }

    @Test
    public void statusBarShowsSignalBarsAndNetworkTypeAndHidesAnUnseenWifi() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        startService(true);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setBSSID("66:77:88:99:aa:bb");
        shadowOf(wifi).setConnectionInfo(connection);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -95, 2412)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        TelephonyManager telephony = (TelephonyManager) find(StatusBar.class).getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-101).build())).build());
        shadowOf(telephony).getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED,
                TelephonyManager.NETWORK_TYPE_UMTS);
        idle(100);

        assertEquals(View.GONE, bar(R.id.iv_wifi).getVisibility());
        assertEquals(R.drawable.status_signal_strength_2, image(R.id.iv_mobile_strength));
        assertEquals("3G", text(R.id.tv_mobile_data));
    }

    @Test
    public void onlyThisTimeHidesTheLockAndKeepsTheLockerOn() {
        startService(true);
        find(MainFrame.class).findViewById(R.id.lock_screen_img_setting).performClick();
        idle(1000);
        find(View.class).getRootView().findViewById(R.id.txt_close_charging_boost).performClick();
        idle(1000);
        find(View.class).getRootView().findViewById(R.id.alert_close_once).performClick();
        idle(1000);
        assertFalse(locked());
        assertTrue(LockScreenSettings.isScreenLockerEnabled());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1000);
        assertTrue(locked());
    }

    @Test
    public void serviceKeepsTheKeyguardOffAndRestartsItselfWhileTheLockerIsOn() {
        startService(false);
        Object keyguardLock = ReflectionHelpers.getField(service.get(), "keyguardLock");
        assertFalse(shadowOf((KeyguardManager.KeyguardLock) keyguardLock).isEnabled());

        service.destroy();
        destroyed = true;
        Intent restart = shadowOf(app).getNextStartedService();
        assertNotNull(restart);
        assertEquals("com.jalmelor.lockscreen.LockService", restart.getAction());
        assertFalse(shadowOf((KeyguardManager.KeyguardLock) keyguardLock).isEnabled());
    }

    @Test
    public void stoppedWithTheLockerOffTheServiceGivesTheKeyguardBack() {
        startService(false);
        Object keyguardLock = ReflectionHelpers.getField(service.get(), "keyguardLock");
        LockScreenSettings.setScreenLockerEnabled(false);
        shadowOf(app).clearStartedServices();

        service.destroy();
        destroyed = true;
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertTrue(shadowOf((KeyguardManager.KeyguardLock) keyguardLock).isEnabled());
    }

    @Test
    public void shutdownFlagShowsTheLockOnceAtStart() {
        LockScreenSettings.setShutDown(true);
        startService(false);
        service.startCommand(0, 1);
        idle(1000);
        assertTrue(locked());

        LockScreenController.getInstance().setFlag(false);
        idle(2000);
        service.startCommand(0, 2);
        idle(1000);
        assertFalse(locked());
    }

    @Test
    public void lockShowsAgainWhenTheCameraLeavesTheTop() {
        startService(true);
        LockScreenUnlockTest.install(new ComponentName("com.example.camera", "com.example.camera.Main"),
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The app reads the installed camera apps as it starts.
        SpecialAppHelper.init(app);
        View corner = find(MainFrame.class).findViewById(R.id.camera_container);
        float height = find(LockScreenWindow.class).getHeight();
        LockScreenUnlockTest.drag(corner, height * 0.9f, height * 0.3f, 600);
        assertFalse(locked());

        // Usage events carry wall-clock times, which the looper's idling does not move on.
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent("com.example.camera", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle(4000);
        assertFalse(locked());

        shadowOf(usage).addEvent("com.example.browser", System.currentTimeMillis() - 500, UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle(1500);
        assertTrue(locked());
    }
}

