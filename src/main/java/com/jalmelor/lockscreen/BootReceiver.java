package com.jalmelor.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelor.lockscreen.util.LockScreenSettings;

/**
 * Marks a shutdown, so that LockService shows the lock screen once when it starts again after the reboot, and
 * starts LockService at boot with EXTRA_BOOT_COMPLETED, which clears the mark.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            LockScreenSettings.setShutDown(true);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && LockScreenSettings.shouldShowLocker()) {
            Intent service = LockService.createServiceIntent();
            service.putExtra("EXTRA_BOOT_COMPLETED", true);
            context.startService(service);
        }
    }
}
