package com.jalmelor.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;

import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.commons.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings screens' process. Apart from DataSyncTest, whose app is the main process: the app caches which
 * process it is in, once per test JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SettingsProcessTest.SettingsProcessApplication.class)
public class SettingsProcessTest {

    /** The app as the ":settings" process starts it; DataSyncService runs in the main process. */
    public static class SettingsProcessApplication extends DebugBuildApplication {
        @Override
        public void onCreate() {
            ActivityManager.RunningAppProcessInfo settings = new ActivityManager.RunningAppProcessInfo(
                    getPackageName() + ":settings", android.os.Process.myPid(), null);
            shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(settings));
            super.onCreate();
        }

        /** Only emulated processes end here (Robolectric's teardown); the app's own releases what the main process made. */
        @Override
        public void onTerminate() {
        }
    }

    @Test
    public void pinSetInTheSettingsProcessReachesTheMainProcess() {
        assertFalse(AppUtils.isMainProcess(RuntimeEnvironment.getApplication()));
        List<Integer> crossed = new ArrayList<>();
        DataSyncTest.connectClient(DataSyncTest.acrossProcesses(DataSyncTest.serviceBinder(), crossed));

        LockScreenSettings.setGesturePassword("2468");
        LockScreenSettings.setPasswordType(1);
        assertEquals(2, crossed.size());
        // The main process reads them from its own preferences; the settings process reads them back from there.
        assertEquals("2468", Preferences.getDefault().getString("pref_key_string_gesture_pwd", ""));
        assertEquals(1, Preferences.getDefault().getInt("pref_key_integer_password_type", 2));
        assertTrue(LockScreenSettings.isPasswordEnabled());
        assertTrue(crossed.size() > 2);
    }
}
