package com.tormerio.app.analytics;

import com.tormerio.commons.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The framework's analytics events. No analytics service is reachable here, so each event is written to the log.
 */
public final class AppEventLogger {
    private static final String TAG = "AppEvent";

    private AppEventLogger() {
    }

    public static void logEvent(String event) {
        logEvent(event, new LinkedHashMap<String, String>());
    }

    /** keyValues: key, value, key, value, ... */
    public static void logEvent(String event, String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        logEvent(event, params);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Logger.info(TAG, event + (params == null || params.isEmpty() ? "" : " " + params));
    }
}
