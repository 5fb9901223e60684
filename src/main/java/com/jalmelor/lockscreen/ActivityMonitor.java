package com.jalmelor.lockscreen;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;

/**
 * Finds the app in front from the system's usage events (needs usage access).
 */
public class ActivityMonitor {
    private static final long LOOK_BACK_MILLIS = 60 * 1000;

    public static class TopActivityInfo {
        /** Package of the app in front. */
        public String name;
    }

    /**
     * The last app moved to the foreground within the last minute, or null when none is known (no usage
     * access, or no event).
     */
    public TopActivityInfo getTopActivityInfo() {
        UsageStatsManager usageStats = (UsageStatsManager) AppContextHolder.getContext()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStats == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = usageStats.queryEvents(now - LOOK_BACK_MILLIS, now);
        if (events == null) {
            return null;
        }
        TopActivityInfo top = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                top = new TopActivityInfo();
                top.name = event.getPackageName();
            }
        }
        return top;
    }
}
