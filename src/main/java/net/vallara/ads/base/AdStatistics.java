package net.vallara.ads.base;

import com.tormerio.app.analytics.AppEventLogger;

import net.vallara.ads.placement.PlacementConfig;

/**
 * The ad library's analytics: each event goes to the app's event log with its type, placement, duration and count.
 */
public final class AdStatistics {
    private AdStatistics() {
    }

    public static String formatDuration(long millis) {
        if (millis < 1000) {
            return "0-1s";
        }
        if (millis < 5000) {
            return "1-5s";
        }
        return millis < 30000 ? "5-30s" : "30s+";
    }

    public static void logEvent(String event, String type, String duration, PlacementConfig config, int count) {
        logWithName(event, type, duration, config == null ? null : config.getPlacementName(), count);
    }

    public static void logWithConfig(String event, String type, String duration, PlacementConfig config, int count) {
        logEvent(event, type, duration, config, count);
    }

    public static void logCount(String event, String type, String placement, int count) {
        logWithName(event, type, null, placement, count);
    }

    public static void logWithName(String event, String type, String duration, String placement, int count) {
        AppEventLogger.logEvent(event, "type", String.valueOf(type), "placement", String.valueOf(placement),
                "duration", String.valueOf(duration), "count", String.valueOf(count));
    }

    public static void logAdapterEvent(String event, String type, String placement, String vendorId) {
        AppEventLogger.logEvent(event, "type", type, "placement", placement, "vendor", vendorId);
    }
}
