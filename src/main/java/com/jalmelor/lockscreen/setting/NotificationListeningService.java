/*
 * Listens for notifications being posted and removed, and turns bursts of them into calls to
 * NotificationListManager.syncNotifications with ADD or REMOVE. Each callback posts to the
 * handler. The handler keeps at most one pending message 100, which runs the sync, and sets
 * message 101 as a 2 second cool-down after each sync. While 101 is pending, a new sync waits 2
 * seconds. onBind returns the system listener binder for the system's bind action, and a
 * LocalBinder for any other action, which in-process callers use to read and cancel notifications.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.jalmelor.lockscreen.lockscreen.NotificationListManager;

@TargetApi(18) public class NotificationListeningService extends NotificationListenerService {

    private final String tag = "NotifyListeningService";
    private final IBinder binder = new LocalBinder();
    // Message 101 marks a 2 second cool-down; changes arriving during it are delayed to coalesce syncs.
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Clears any other queued sync so that one run covers all changes up to this
                // point.
                removeMessages(100);
                handler.sendEmptyMessageDelayed(101, 2000L);
                // arg1 is 1 only for posts. Because only the newest pending message survives, a
                // mixed burst syncs by the last event: a post followed by a removal within the
                // cool-down gives a single REMOVE sync.
                if (msg.arg1 == 1) {
                    NotificationListManager.getInstance().syncNotifications(NotificationListManager.UpdateType.ADD);
                    return;
                }
                NotificationListManager.getInstance().syncNotifications(NotificationListManager.UpdateType.REMOVE);
            }
        }
    };

    public IBinder onBind(Intent intent) {
        com.tormerio.commons.utils.Logger.info("NotifyListeningService", "onBind(), intent action = " + intent.getAction());
        // The system binds with this action, and it must get the superclass binder for callbacks
        // to arrive.
        if ("android.service.notification.NotificationListenerService".equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return this.binder;
    }

    @Override public void onNotificationPosted(final StatusBarNotification sbn) {
        handler.post(new Runnable() {

            @Override public void run() {
                com.tormerio.commons.utils.Logger.info("NotifyListeningService", "onNotificationPosted()");
                Message msg = Message.obtain();
                msg.what = 100;
                msg.arg1 = 1;
                // Drops the earlier pending sync so that only this newest one stays queued.
                handler.removeMessages(100);
                if (handler.hasMessages(101)) {
                    handler.sendMessageDelayed(msg, 2000L);
                    return;
                }
                handler.sendMessage(msg);
            }
        });
    }

    @Override public void onNotificationRemoved(StatusBarNotification sbn) {
        handler.post(new Runnable() {
            @Override public void run() {
                com.tormerio.commons.utils.Logger.info("NotifyListeningService", "onNotificationRemoved()");
                Message msg = Message.obtain();
                msg.what = 100;
                handler.removeMessages(100);
                if (handler.hasMessages(101)) {
                    handler.sendMessageDelayed(msg, 2000L);
                    return;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Every method swallows exceptions; getActiveNotifications returns null on failure, so callers
     * must handle null.
     */
    public class LocalBinder extends Binder {

        public StatusBarNotification[] getActiveNotifications() {
            try {
                return NotificationListeningService.super.getActiveNotifications();
            } catch (Exception e) {
            }
            return null;
        }

        public void cancelNotificationWithTag(String pkg, String notificationTag, int id) {
            try {
                NotificationListeningService.super.cancelNotification(pkg, notificationTag, id);
            } catch (Exception e) {
            }
            return;
        }

        public void cancelNotificationKey(String key) {
            try {
                NotificationListeningService.super.cancelNotification(key);
            } catch (Exception e) {
            }
            return;
        }
    }
}
