package com.jalmelor.lockscreen.util;

import android.text.TextUtils;

/**
 * Records the event built for the given tag, but only if shouldRecord is true.
 * An empty category falls back to "Result".
 */
public class ResultReporter {
    /**
     * Passes an empty category, so the event is recorded under "Result".
     */
    public static void reportResult(int event, String tag, boolean shouldRecord) {
        reportResultForTag(event, "", tag, shouldRecord);
    }

    public static void reportResultForTag(int event, String category, String tag, boolean shouldRecord) {
        // The event is built even when shouldRecord is false; a null event records nothing.
        AnalyticsEvent analyticsEvent = ItemFactory.createItemWithKey(event, tag);
        if (shouldRecord && analyticsEvent != null) {
            if (TextUtils.isEmpty(category)) {
                EventRecorder.recordEvent(analyticsEvent.action, "Result", analyticsEvent.value);
            } else {
                EventRecorder.recordEvent(analyticsEvent.action, category, analyticsEvent.value);
            }
        }
    }
}
