/*
 * Goes foreground with notification id 1, the same id LockService uses, then drops foreground,
 * removes that notification and stops itself, ignoring any exception.
 */
package com.jalmelor.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LockServicePhantom extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, LockNotificationManager.getExistingInstance().getNotification());
        try {
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
        }
        return START_NOT_STICKY;
    }
}
