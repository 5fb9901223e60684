package com.tormerio.app.framework;

import android.app.Activity;

import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.utils.Logger;

/**
 * Follows the app's activities as the base activities report them. A session starts when the first activity starts
 * after none was started; SESSION_START and SESSION_END are posted on the event bus.
 */
public final class ActivityTracker {
    public static final String SESSION_START = "hs.app.session.SESSION_START";
    public static final String SESSION_END = "hs.app.session.SESSION_END";
    private static final String TAG = "ActivityTracker";

    private static int createdCount;
    private static int startedCount;

    private ActivityTracker() {
    }

    public static synchronized void onActivityCreated(Activity activity) {
        createdCount++;
        Logger.debug(TAG, "created " + activity.getClass().getSimpleName());
    }

    public static void onActivityStarted(Activity activity) {
        boolean sessionStart;
        synchronized (ActivityTracker.class) {
            sessionStart = startedCount++ == 0;
        }
        if (sessionStart) {
            NotificationCenter.postNotification(SESSION_START);
        }
    }

    /** backPressed: the activity stops because the user pressed back. */
    public static void onActivityStopped(Activity activity, boolean backPressed) {
        boolean sessionEnd;
        synchronized (ActivityTracker.class) {
            startedCount = Math.max(0, startedCount - 1);
            sessionEnd = startedCount == 0;
        }
        Logger.debug(TAG, "stopped " + activity.getClass().getSimpleName() + " back=" + backPressed);
        if (sessionEnd) {
            NotificationCenter.postNotification(SESSION_END);
        }
    }

    public static synchronized void onActivityDestroyed(Activity activity) {
        createdCount = Math.max(0, createdCount - 1);
    }

    public static synchronized boolean isInSession() {
        return startedCount > 0;
    }

    public static synchronized int getCreatedCount() {
        return createdCount;
    }
}
