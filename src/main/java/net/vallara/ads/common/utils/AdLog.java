package net.vallara.ads.common.utils;

import com.tormerio.commons.utils.Logger;

/**
 * The ad library's log, written through the framework's Logger. Debug mode (the Logger's debug output) also turns
 * on the library's debug checks, test devices and strict config checks.
 */
public final class AdLog {
    private static final String TAG = "AcbAds";

    private AdLog() {
    }

    public static boolean isDebugEnabled() {
        return Logger.isDebugEnabled();
    }

    public static boolean isDebugging() {
        return isDebugEnabled();
    }

    public static boolean isStrictMode() {
        return isDebugEnabled();
    }

    public static void d(String tag, String message) {
        Logger.d(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Logger.d(tag, message);
    }

    public static void log(String message) {
        Logger.d(TAG, message);
    }

    public static void v(String message) {
        Logger.v(TAG, message);
    }

    public static void i(String message) {
        Logger.i(TAG, message);
    }

    public static void i(String tag, String message) {
        Logger.i(tag, message);
    }

    public static void w(String tag, String message) {
        Logger.w(tag, message);
    }

    public static void e(String tag, String message) {
        Logger.e(tag, message);
    }
}
