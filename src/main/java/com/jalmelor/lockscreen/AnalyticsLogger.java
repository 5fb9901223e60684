/*
 * Sends named analytics events with string attributes to two sinks: an Answers custom event and
 * AppEventLogger. The two convenience overloads build a parameter map and pass it on to the map
 * overload. That overload does nothing unless ScreenLockApplication.isFabricInitialized() returns
 * true.
 */
package com.jalmelor.lockscreen;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.tormerio.app.analytics.AppEventLogger;
import com.tormerio.commons.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsLogger {

    public static void logEvent(String eventName) {
        // An empty map means the event is sent with no attributes.
        logEvent(eventName, new HashMap<String, String>());
    }

    // Arguments are key/value pairs; a trailing unpaired key is ignored
    public static void logEvent(String eventName, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        // A null varargs array leaves the map empty instead of failing.
        if (keyValues != null) {
            int length = keyValues.length;
            // Example: five arguments give a length of 4, so pairs (0,1) and (2,3) are stored.
            if (length % 2 != 0) {
                length--;
            }
            for (int i = 0; i < length; i += 2) {
                // If a key repeats, the later value overwrites the earlier one.
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        logEvent(eventName, params);
    }

    public static void logEvent(String eventName, Map<String, String> params) {

        if (ScreenLockApplication.isFabricInitialized()) {

            CustomEvent answersEvent = new CustomEvent(
                    eventName);
            for (String key : params.keySet()) {
                answersEvent.putCustomAttribute(key, params.get(key));
            }
            Logger.info("FlurryWithAnswers", eventName);
            Answers.getInstance().logCustom(answersEvent);

            AppEventLogger.logEvent(eventName, params);
        }
    }

}
