package com.tormerio.commons.notificationcenter;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.utils.EventBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one event bus: observers register for event names, senders post named events with an optional bundle.
 */
public final class NotificationCenter {
    private static final Map<String, List<NotificationObserver>> observers = new HashMap<>();
    private static Handler mainHandler;

    private NotificationCenter() {
    }

    public static void addObserver(String name, NotificationObserver observer) {
        if (name == null || observer == null) {
            return;
        }
        synchronized (observers) {
            List<NotificationObserver> list = observers.get(name);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(name, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    /** Removes the observer from every event. */
    public static void removeObserver(NotificationObserver observer) {
        synchronized (observers) {
            for (List<NotificationObserver> list : observers.values()) {
                list.remove(observer);
            }
        }
    }

    public static void removeObserver(String name, NotificationObserver observer) {
        synchronized (observers) {
            List<NotificationObserver> list = observers.get(name);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    /** Delivers at once on the calling thread. */
    public static void sendNotification(String name) {
        sendNotification(name, null);
    }

    public static void sendNotification(String name, EventBundle bundle) {
        List<NotificationObserver> targets;
        synchronized (observers) {
            List<NotificationObserver> list = observers.get(name);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (NotificationObserver observer : targets) {
            observer.onReceive(name, bundle);
        }
    }

    /** Delivers on the main thread: at once when called there, else posted to it. */
    public static void postNotification(String name) {
        postNotification(name, null);
    }

    public static void postNotification(String name, EventBundle bundle) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendNotification(name, bundle);
        } else {
            postNotificationAsync(name, bundle);
        }
    }

    /** Always posted to the main looper, delivered after the caller returns. */
    public static void postNotificationAsync(String name) {
        postNotificationAsync(name, null);
    }

    public static void postNotificationAsync(final String name, final EventBundle bundle) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                sendNotification(name, bundle);
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
