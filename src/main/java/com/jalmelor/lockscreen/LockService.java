/*
 * Keeps the custom lock screen running as a sticky foreground service. onCreate starts the lock
 * screen controller, brightness listener and monitor, and disables the system keyguard.
 * onStartCommand promotes the service to foreground once and shows the lock screen after a
 * recorded shutdown. onDestroy stops those parts and then either restarts the service or
 * re-enables the keyguard.
 */
package com.jalmelor.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;
import com.tormerio.monitor.MonitorManager;

/**
 * {@link Service} that manages lock screen.
 */
public class LockService extends Service {

    /**
     * Kept so onDestroy can re-enable the system keyguard; null when disabling failed, leaving
     * nothing to re-enable.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Create service intent.
     *
     * @return intent created
     */
    public static Intent createServiceIntent() {
        Intent intent = new Intent();
        // Action plus package make the intent resolve only within this app.
        intent.setAction("com.jalmelor.lockscreen.LockService");
        intent.setPackage(AppContextHolder.getContext().getPackageName());
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LockScreenController.getInstance().start();
        // The controller receives brightness changes from the system setting manager.
        SystemSettingManager.getInstance().setBrightnessListener(LockScreenController.getInstance());

        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguard.newKeyguardLock("KeyguardLock");
        try {
            keyguardLock.disableKeyguard();
        } catch (Exception e) {
            // If disabling throws, the lock is dropped so onDestroy will not try to re-enable it.
            keyguardLock = null;
            Logger.warn("disableKeyguard failed");
            e.printStackTrace();
        }

        MonitorManager.getInstance().start();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Per-instance flag, so startForeground and the LockServicePhantom start happen once per
     * service life, not on every start command.
     */
    private boolean foregroundStarted;

    private boolean shutdownHandled = false;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose("onStartCommand(), intent = " + intent);
        boolean isShutDown = LockScreenSettings.isShutDown();
        if(!foregroundStarted) {
            // Runs foreground with notification id 1, then starts LockServicePhantom, which takes
            // the same id 1 and removes it.
            startForeground(1, LockNotificationManager.getExistingInstance().getNotification());
            startService(new Intent(this, LockServicePhantom.class));
            foregroundStarted = true;
        }

        // The intent is null when the system recreates this sticky service, which counts as not a
        // boot start.
        boolean firstStart = intent != null ? intent.getBooleanExtra("EXTRA_BOOT_COMPLETED", false) : false;
        // A boot start clears the stored shutdown flag, so it does not trigger the shutdown lock
        // screen.
        if(firstStart) {
            LockScreenSettings.setShutDown(false);
            isShutDown = false;
        }
        Logger.debug("shut down == " + isShutDown);
        // Shows the lock screen at most once per instance after a recorded shutdown.
        if(isShutDown && !shutdownHandled) {
            LockScreenController.getInstance().show();
            shutdownHandled = true;
        }

        // START_STICKY makes the system recreate the service after a kill, redelivering with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy()");

        LockScreenController.getInstance().stop();

        MonitorManager.getInstance().stop();

        // While the locker should still show, the service restarts itself and the keyguard stays
        // disabled; otherwise screen locking goes back to the system keyguard.
        if (LockScreenSettings.shouldShowLocker()) {
            startService(createServiceIntent());
        } else {
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
        }
    }
}
