/*
 * Sends analytics events with optional parameters and picks the route by process. In the main
 * process events are logged and passed to AnalyticsLogger; otherwise the raw arguments go to
 * DataSyncClient with a leading 0. recordEventList turns an alternating key/value list into a map,
 * and falls back to recordEvent when the list is null or empty.
 */
package com.jalmelor.lockscreen.util;

import android.text.TextUtils;

import com.jalmelor.lockscreen.AnalyticsLogger;
import com.jalmelor.lockscreen.DataSyncClient;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventRecorder {

    /**
     * Events with an empty id are dropped. In the main process they go straight to
     * AnalyticsLogger; elsewhere they are forwarded to DataSyncClient.
     */
    public static void recordEvent(String eventID, String paramName, String paramValue) {
        if (TextUtils.isEmpty(eventID)) {
            return;
        }
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            Logger.info("FlurryRecorder", "mapKey == " + eventID + "  itemKey == " + paramName + "  value == " + paramValue);
            // A parameter pair is sent only when both name and value are non-empty; otherwise the
            // event goes out with no parameters.
            if (TextUtils.isEmpty(paramValue) || TextUtils.isEmpty(paramName)) {
                AnalyticsLogger.logEvent(eventID);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put(paramName, paramValue);
                AnalyticsLogger.logEvent(eventID, params);
            }
        } else {
            // Not in the main process: hand the event over to the recorder instead
            DataSyncClient.getInstance().recordGAEvent(0, eventID, paramName, paramValue);
        }
    }

    /**
     * @param keyValue alternating keys and values
     */
    public static void recordEventList(String eventID, List keyValue) {
        if (TextUtils.isEmpty(eventID)) {
            return;
        }
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            Logger.info("FlurryRecorder", "mapKey == " + eventID + "  keyValue == " + keyValue);
            if (keyValue == null || keyValue.size() == 0) {
                // Empty name and value make recordEvent take its no-parameter branch.
                recordEvent(eventID, "", "");
            } else {
                Map<String, String> params = new HashMap<>();
                // Pairs are read two at a time, so an odd trailing key with no value is skipped:
                // [a, 1, b] gives {a=1}. String.valueOf turns a null item into "null", and a
                // repeated key keeps its last value.
                for (int i = 0; i + 1 < keyValue.size(); i += 2) {
                    params.put(String.valueOf(keyValue.get(i)), String.valueOf(keyValue.get(i + 1)));
                }
                AnalyticsLogger.logEvent(eventID, params);
            }
        } else {
            DataSyncClient.getInstance().recordEvent(0, eventID, keyValue);
        }
    }
}
