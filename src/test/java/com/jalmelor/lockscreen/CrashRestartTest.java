package com.jalmelor.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenLockApplication.class)
public class CrashRestartTest {

    /** The handler ends the process; this stops that exit so the test can look at what was scheduled. */
    private static class ExitStopped extends SecurityException {
        final int status;

        ExitStopped(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionInMainProcessSchedulesLockServiceRestart() {
        // The app as its release build starts it (not debuggable): the framework turns debug output off and
        // the app installs its crash handler.
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(com.tormerio.commons.utils.Logger.isDebugEnabled());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ScreenLockApplication);

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitStopped(status);
            }
        });
        int status = -1;
        long now = System.currentTimeMillis();
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } catch (ExitStopped stopped) {
            status = stopped.status;
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(2, status);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("restart alarm", alarm);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= now + 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LockService.createServiceIntent().getAction(), restart.getAction());
        assertEquals(1, app.getPackageManager().queryIntentServices(restart, 0).size());
    }
}
