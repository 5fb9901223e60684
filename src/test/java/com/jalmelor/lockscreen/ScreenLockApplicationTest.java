package com.jalmelor.lockscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.lockscreen.LockScreenTest;
import com.jalmelor.lockscreen.lockscreen.NotificationListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
@Config(application = LockerEnabledApplication.class)
public class ScreenLockApplicationTest {

    @Test
    public void startSetsUpManagersRunsLockServiceAndOpensLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        assertNotNull(SystemSettingManager.getInstance());
        assertNotNull(LockScreenController.getInstance());
        assertNotNull(NotificationListManager.getInstance());
        assertNotNull(LockScreenManager.getInstance());
        assertNotNull(DataSyncClient.getInstance());

        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !LockService.createServiceIntent().getAction().equals(started.getAction())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("LockService started", started);
        // The controller keeps the first app it was given; this test's app is a new one.
        LockScreenTest.forgetController();
        LockScreenController.init(app);
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class, started).create().startCommand(0, 1);
        ShadowService shadowService = shadowOf(controller.get());
        assertNotNull(shadowService.getLastForegroundNotification());
        // The lock it holds would otherwise answer the screen-off events of later tests.
        controller.destroy();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertFalse(activity.isFinishing());
    }
}
