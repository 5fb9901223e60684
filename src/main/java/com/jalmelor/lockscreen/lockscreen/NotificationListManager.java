/*
 * Keeps the notification cards shown on the lock screen, read from a bound notification listening
 * service, and merges them with charging, ad and guide cards in getCards. Two settings observers
 * drive the service: one binds or unbinds it as listener access changes, and the other stores the
 * access state and, when a launch mode was set, opens setup screens once access is granted.
 * syncNotifications rebuilds the card list from the service's active notifications and, when
 * something new was posted or a remove shrank the list, notifies the single visibility listener
 * and may wake the screen. The removal methods drop cards locally and cancel the matching
 * status-bar notification through the binder. create must run before getInstance returns non-null.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.setting.FirstLaunchActivity;
import com.jalmelor.lockscreen.setting.NotificationActivity;
import com.jalmelor.lockscreen.setting.NotificationListeningService;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.lockscreen.guide.AdGuide;
import com.jalmelor.lockscreen.lockscreen.guide.BaseGuide;
import com.jalmelor.lockscreen.lockscreen.guide.ChargingGuide;
import com.jalmelor.lockscreen.lockscreen.guide.GuideManager;
import com.jalmelor.lockscreen.lockscreen.guide.MusicInfo;
import com.jalmelor.lockscreen.lockscreen.guide.NotificationGuide;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("NewApi")
public class NotificationListManager implements com.tormerio.commons.notificationcenter.NotificationObserver {
    private static NotificationListManager instance;
    /**
     * A copy-on-write list, so the loops below may remove from it while iterating over their
     * snapshot.
     */
    private List<NotificationGuide> notifications;
    /**
     * Latest post time seen so far, which only grows; a notification signals as new only when it
     * was posted after this value.
     */
    private long lastPostTime = 0;
    /**
     * Whether the charging card is put near the top of getCards.
     */
    private boolean chargingShown = false;
    /**
     * Gates the charging ad card; it is cleared by dismissChargingGuide and by
     * setChargingShown(false).
     */
    private boolean chargingEnabled = true;
    /**
     * Set when getCards adds the ad card and cleared by dismissChargingGuide.
     */
    private boolean chargingAdded = false;

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private Context context;
    private NotificationListeningService.LocalBinder serviceBinder;
    private VisibilityListener stateListener;
    private NotificationListener notificationCallback;
    /**
     * 0 means no launch; see setLaunchMode for the other values.
     */
    private int launchMode = 0;
    private Handler handler = new Handler();
    /**
     * Registered for each key from AppUtils.getEnabledServicesKeys, and runs on the looper of the
     * thread that built the manager.
     */
    private ContentObserver settingsObserver = new ContentObserver(handler) {
        @SuppressLint("InflateParams")
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LockScreenSettings.setNotificationEnabled(AppUtils.isNotificationListenerEnabled(context));
            // Nothing is launched while the mode is 0 or listener access is still off.
            if (0 != launchMode && AppUtils.isNotificationListenerEnabled(context)) {
                // Mode 2 starts the settings main screen and then the notification screen as a
                // separate start, so the latter opens on top of it.
                if (2 == launchMode) {
                    Intent intent = new Intent(context, SettingMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    AppUtils.startActivitySafely(context, intent);
                    Intent intent2 = new Intent(context, NotificationActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.startActivitySafely(context, intent2);
                    ResultReporter.reportResultForTag(236, "FROM", "Grant", true);
                } else {
                    Intent intent = new Intent(context, FirstLaunchActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    AppUtils.startActivitySafely(context, intent);
                    ResultReporter.reportResultForTag(236, "FROM", "FirstOpen", true);
                }
                // Resets the mode so the launch happens at most once per setLaunchMode call, and
                // stays registered so the stored setting keeps being updated.
                launchMode = 0;
            }
        }
    };
    /**
     * Keeps the binder only when it is the service's LocalBinder, then syncs at once so the cards
     * fill without waiting for the next post.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            com.tormerio.commons.utils.Logger.info("NotificationMgrTag", "onServiceDisconnected");
            serviceBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof NotificationListeningService.LocalBinder) {
                serviceBinder = (NotificationListeningService.LocalBinder) service;
                syncNotifications(UpdateType.SYNC);
            }
        }
    };
    /**
     * Binds when listener access is turned on and unbinds when it is turned off; bound records
     * whether bindService succeeded here.
     */
    private ContentObserver listenerObserver = new ContentObserver(new Handler()) {

        private boolean bound;

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            com.tormerio.commons.utils.Logger.info("notify onChange " + selfChange);
            // Once connected, later setting changes are ignored unless access is revoked, which
            // unbinds and clears the binder.
            if (serviceBinder != null && AppUtils.isNotificationListenerEnabled(context)) {
                // already connected to the service
                return;
            }

            if (AppUtils.isNotificationListenerEnabled(context)) {
                // get the service instance
                Intent intent = new Intent(context, NotificationListeningService.class);
                bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // The constructor binds without setting bound, so the non-null binder check covers
                // that connection too.
                if (bound || serviceBinder != null) {
                    try {
                        // unbindService throws when the connection is not registered, and that
                        // exception is swallowed here.
                        context.unbindService(serviceConnection);
                    } catch (Exception e) {
                    }
                }
                bound = false;
                serviceBinder = null;
            }
        }
    };

    public static NotificationListManager getInstance() {
        return instance;
    }

    /**
     * Binding and the listener-setting observer need API 18 (JELLY_BEAN_MR2), the level where
     * notification listener services exist.
     */
    private NotificationListManager(Context context) {
        this.context = context;
        notifications = new CopyOnWriteArrayList<NotificationGuide>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (AppUtils.isNotificationListenerEnabled(context)) {
                Intent intent = new Intent(context, NotificationListeningService.class);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            // Watches the secure setting that lists the enabled notification listeners.
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("enabled_notification_listeners"), false,
                    listenerObserver);
        }
        for (String serviceKey : AppUtils.getEnabledServicesKeys()) {
            context.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(serviceKey), false,
                    settingsObserver);
        }
        // Subscribes to the hide-lock-screen event that onReceive checks for.
        com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("notification_event_hide_lock_screen", this);
    }

    /**
     * synchronized so that concurrent first calls still create one instance; the given context is
     * kept for the manager's lifetime.
     */
    public synchronized static NotificationListManager create(Context context) {
        if (instance == null) {
            instance = new NotificationListManager(context);
        }

        return instance;
    }

    /**
     * Result order: the fetched guide first, then the charging card, then the notifications, then
     * the charging ad last. For example, with notifications N1 and N2, ad A, chargingShown true
     * and guide G, the result is G, ChargingGuide, N1, N2, A.
     */
    public List<BaseGuide> getCards() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Refreshes from the service first; without a binder the current list is used as is.
            syncNotifications(UpdateType.SYNC);
        }
        List<BaseGuide> result = new ArrayList<>();
        result.addAll(notifications);
        // The ad card appears only while chargingEnabled is true and speed charging is on.
        if (chargingEnabled && LockScreenSettings.isSpeedCharging()) {
            AdGuide chargingGuide2 = ChargingManager.getInstance().getAdGuide();
            if (chargingGuide2 != null) {
                result.add(chargingGuide2);
                chargingAdded = true;
            }
        }

        if (chargingShown && LockScreenSettings.isSpeedCharging()) {
            ChargingGuide guide = new ChargingGuide();
            result.add(0, guide);
        }

        BaseGuide guide = GuideManager.getInstance().fetchGuide();
        if (guide != null) {
            com.tormerio.commons.utils.Logger.debug("guide_log", "notification manager fetched a guide of " +
                    guide.getType().toString());
            result.add(0, guide);
        }
        return result;
    }

    /**
     * Cancels each card's status-bar notification while holding the list lock, then empties the
     * list and reports the cards as hidden.
     */
    public void clearNotifications() {
        synchronized (notifications) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                for (NotificationGuide guide : notifications) {
                    if (serviceBinder != null) {
                        // From Lollipop the tag field holds the StatusBarNotification key set in
                        // syncNotifications, so cancellation is by key; otherwise it is by
                        // package, description and id.
                        if (!TextUtils.isEmpty(guide.tag) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            serviceBinder.cancelNotificationKey(guide.tag);
                        } else {
                            serviceBinder.cancelNotificationWithTag(guide.packageName, guide.description, guide.notificationId);
                        }
                    }
                }
            }

            notifications.clear();
        }

        if (stateListener != null) {
            stateListener.onVisibilityChanged(false);
        }
    }

    public void removeNotification(NotificationGuide input) {
        // Below API 18 there is no service, so removal falls back to the package path, matching by
        // the card's display name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.removeNotificationsByPackage(input.getDisplayName());
        } else {
            NotificationGuide old = null;
            synchronized (notifications) {
                for (NotificationGuide guide : notifications) {
                    // Matching uses NotificationGuide.equals; every equal card is removed, and old
                    // ends up as the last match.
                    if (input.equals(guide)) {
                        notifications.remove(guide);
                        old = guide;
                    }
                }
            }

            if (old != null) {
                if (serviceBinder != null) {
                    if (!TextUtils.isEmpty(old.tag) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        serviceBinder.cancelNotificationKey(old.tag);
                    } else {
                        serviceBinder.cancelNotificationWithTag(old.packageName, old.description, old.notificationId);
                    }
                }
            } else {
                com.tormerio.commons.utils.Logger.warn("remove notification not match: pkg == " + input.packageName + "  title == " + input.title + "  text == " + input.text);
            }

            // The listener is told false even when nothing matched.
            if (stateListener != null) {
                stateListener.onVisibilityChanged(false);
            }
        }
    }


    /**
     * Below API 18 it matches on component string or package and notifies the listener only if
     * something was removed. From API 18 it removes every card of the package, cancels only the
     * last one found through the binder, and always notifies.
     */
    public void removeNotificationsByPackage(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            boolean cont = false;
            synchronized (notifications) {
                // Remove all the notifications from the same package
                for (NotificationGuide guide : notifications) {
                    if ((guide.component != null && guide.component.toString().equals(packageName)) || (guide.packageName.equals(packageName))) {
                        notifications.remove(guide);
                        cont = true;
                    }
                }
            }

            if (cont && stateListener != null) {
                stateListener.onVisibilityChanged(false);
            }
        } else {
            NotificationGuide targetGuide = null;
            synchronized (notifications) {
                // Remove all the notifications from the same package
                for (NotificationGuide guide : notifications) {
                    if (guide.packageName.equals(packageName)) {
                        targetGuide = guide;
                        notifications.remove(guide);
                    }
                }
            }
            if (targetGuide != null && serviceBinder != null) {
                if (!TextUtils.isEmpty(targetGuide.tag) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    serviceBinder.cancelNotificationKey(targetGuide.tag);
                } else {
                    serviceBinder.cancelNotificationWithTag(targetGuide.packageName, targetGuide.description, targetGuide.notificationId);
                }
            }
            if (stateListener != null) {
                stateListener.onVisibilityChanged(false);
            }
        }
    }

    /**
     * Turns off the charging ad card until setChargingShown switches charging from off to on or
     * setChargingEnabled(true) is called. A null guide falls back to ChargingManager's current
     * one, and that guide's ad is released.
     */
    public void dismissChargingGuide(AdGuide guide) {
        chargingEnabled = false;
        chargingAdded = false;

        if(guide == null) {
            guide = ChargingManager.getInstance().getAdGuide();
        }
        if (guide != null && guide.getAd() != null) {
            guide.getAd().release();
        }

        if (stateListener != null) {
            stateListener.onVisibilityChanged(false);
        }
    }

    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    public void addVisibilityListener(VisibilityListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Going from false to true turns the ad card back on. A repeated true leaves chargingEnabled
     * as it was, so a dismissed ad stays dismissed, and any false turns it off.
     */
    public void setChargingShown(boolean chargingShown) {
        com.tormerio.commons.utils.Logger.info("charging set is show charging" + chargingShown);
        if (chargingShown && !this.chargingShown) {
            chargingEnabled = true;
        }
        if (!chargingShown) {
            chargingEnabled = false;
        }
        this.chargingShown = chargingShown;
    }

    public void setChargingEnabled(boolean enabled) {
        this.chargingEnabled = enabled;
    }

    /**
     * Set which mode to launch app after enabling notification service
     * <p/>
     * <br/><b>0</b>: Start nothing
     * <br/><b>2</b>: Start setting activity and notification activity
     * <br/><b>other</b>: Start first launch activity
     *
     * @param mode last launching mode
     */
    public void setLaunchMode(int mode) {
        this.launchMode = mode;
    }


    /**
     * Rejects ongoing, no-clear and foreground-service notifications. It also rejects apps that
     * AppListManager does not notify for, unless they are in specialPackages, and notifications
     * whose time is before the install time. From API 18 everything else passes; below that, it
     * passes only while the lock screen is showing.
     */
    private boolean isNotificationAllowed(String pkgName, Notification notification) {
        if ((notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR
                | Notification.FLAG_FOREGROUND_SERVICE)) != 0) {
            return false;
        }
        if (!AppListManager.getInstance().shouldNotify(pkgName)
                && !SpecialAppHelper.specialPackages.contains(pkgName)) {
            return false;
        }

        // gmail notifications carrying only FLAG_AUTO_CANCEL are skipped
        if ("com.google.android.gm".equals(pkgName) && notification.flags == 16) {
            return false;
        }

        if (notification.when < LockScreenSettings.getInstallTime()) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }

        return LockScreenController.getInstance().isShowing();
    }

    public void setNotificationListener(NotificationListener callback) {
        this.notificationCallback = callback;
    }

    /**
     * Rebuilds the whole list on each call. It signals when any allowed notification was posted
     * after lastPostTime, whatever the type, or when a REMOVE shrank the list. For example, with
     * oldSize 3 and a REMOVE that leaves 2 cards, it signals even with no new post.
     */
    public void syncNotifications(UpdateType type) {
        if (null == serviceBinder) {
            com.tormerio.commons.utils.Logger.warn("NotificationMgrTag", " notification client is null");
            return;
        }

        StatusBarNotification[] allNotifications = serviceBinder.getActiveNotifications();
        if (null == allNotifications) {
            com.tormerio.commons.utils.Logger.info("NotificationMgrTag", " status bar notifications is null");
            return;
        }
        com.tormerio.commons.utils.Logger.info("NotificationMgrTag", " status bar notifications size == " + allNotifications.length);

        boolean conditionMatch = false;
        synchronized (notifications) {
            // Captured before the clear so the rebuilt size can be compared with it.
            int oldSize = notifications.size();
            notifications.clear();

            AppUtils.isMusicPlaying(com.tormerio.app.framework.AppContextHolder.getContext());
            List<NotificationGuide> newNotificationList = new ArrayList<NotificationGuide>();
            for (StatusBarNotification sbn : allNotifications) {
                if (null == sbn) {
                    continue;
                }

                String pkgName = sbn.getPackageName();
                Notification notification = sbn.getNotification();
                if (null == notification) {
                    continue;
                }

                // Music info is reported before filtering, so ongoing media notifications still
                // reach the callback.
                if (notificationCallback != null && AppListManager.getInstance().getMusicPkgInfo(pkgName) != null) {
                    notificationCallback.onMusicInfo(new MusicInfo(pkgName, notification));
                }

                // filter notification
                if (!sbn.isClearable() || !isNotificationAllowed(pkgName, notification)) {
                    continue;
                }

                // Because lastPostTime only grows, each posted notification can trigger the signal
                // in at most one sync.
                if (lastPostTime < sbn.getPostTime()) {
                    lastPostTime = sbn.getPostTime();
                    conditionMatch = true;
                }
                NotificationGuide guide = new NotificationGuide(sbn.getPackageName(), sbn.getTag(),
                        sbn.getId(), notification);
                guide.fillTitleAndText(notification, guide);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop the tag is replaced by the notification key, which the removal
                    // methods cancel by.
                    guide.tag = sbn.getKey();
                }
                notifications.add(guide);

            }
            int newSize = notifications.size();
            if ((UpdateType.REMOVE == type && newSize < oldSize) || (UpdateType.ADD == type && conditionMatch)) {
                conditionMatch = true;
            }
        }

        // The listener and the wake lock are triggered after the list lock is released.
        if (conditionMatch) {
            // show notification on top
            if (stateListener != null) {
                stateListener.onVisibilityChanged(true);
            }
            // light screen
            if (LockScreenSettings.isNotificationWakeupScreenEnabled()) {
                SystemSettingManager.getInstance().acquireWakeLock(3000);
            }
        }


    }

    /**
     * ADD and REMOVE choose the extra signal rules in syncNotifications; SYNC has no extra rule.
     */
    public enum UpdateType {
        ADD,
        REMOVE,
        SYNC
    }


    @Override
    public void onReceive(String eventID, com.tormerio.commons.utils.EventBundle args) {
        if (TextUtils.equals(eventID, "notification_event_hide_lock_screen")) {
        }
    }

    /**
     * Receives music info for every notification from a package that AppListManager knows as a
     * music app.
     */
    public interface NotificationListener {
        void onMusicInfo(MusicInfo info);
    }
}
