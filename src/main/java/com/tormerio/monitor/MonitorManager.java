package com.tormerio.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.utils.Logger;

/**
 * Watches the screen while started: the system's screen-off, screen-on and user-present broadcasts are posted
 * on the notification center as "ACTION_SCREEN_OFF", "ACTION_SCREEN_ON" and "ACTION_USER_PRESENT".
 */
public class MonitorManager {
    private static MonitorManager instance;

    /** The app context the receiver is registered on, null while stopped. */
    private Context registeredOn;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("MonitorManager", "onReceive " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                NotificationCenter.postNotification("ACTION_SCREEN_OFF");
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                NotificationCenter.postNotification("ACTION_SCREEN_ON");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                NotificationCenter.postNotification("ACTION_USER_PRESENT");
            }
        }
    };

    public static synchronized MonitorManager getInstance() {
        if (instance == null) {
            instance = new MonitorManager();
        }
        return instance;
    }

    public synchronized void start() {
        Context context = AppContextHolder.getContext();
        if (registeredOn == context) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
        registeredOn = context;
    }

    public synchronized void stop() {
        if (registeredOn == null) {
            return;
        }
        registeredOn.unregisterReceiver(screenReceiver);
        registeredOn = null;
    }
}
