/*
 * Builds AnalyticsEvent objects from a numeric id. createItemWithKey returns null for ids of zero
 * or below, while createItemWithList passes any id with a null key.
 */
package com.jalmelor.lockscreen.util;

import android.content.Context;

import java.util.List;

public class ItemFactory {
    public static void initialize(Context context) {
    }

    public static AnalyticsEvent createItemWithKey(int eventId, String eventKey) {
        if (eventId <= 0) {
            return null;
        }

        return AnalyticsEvent.ofCode(eventId, eventKey);
    }

    public static AnalyticsEvent createItemWithList(int eventId, List list) {
        return AnalyticsEvent.ofCode(eventId, null);
    }
}
