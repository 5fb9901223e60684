package com.tormerio.commons.utils;

import android.util.Log;

/**
 * The framework's one logger. Messages go to logcat under a tag; debug output only when enabled.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "Framework";
    private static boolean enabled = true;
    private static boolean debugEnabled = true;

    private Logger() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled && debugEnabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setDebugEnabled(boolean on) {
        debugEnabled = on;
    }

    private static void write(int priority, String tag, String message) {
        if (!enabled || (priority < Log.INFO && !debugEnabled)) {
            return;
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, String.valueOf(message));
    }

    public static void verbose(String message) {
        write(Log.VERBOSE, null, message);
    }

    public static void verbose(String tag, String message) {
        write(Log.VERBOSE, tag, message);
    }

    public static void debug(String message) {
        write(Log.DEBUG, null, message);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void debugWithTag(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void info(String message) {
        write(Log.INFO, null, message);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void warn(String message) {
        write(Log.WARN, null, message);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void error(String message) {
        write(Log.ERROR, null, message);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public static void v(String tag, String message) {
        verbose(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void e(String message) {
        error(message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void log(String message) {
        debug(message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void print(String message) {
        info(message);
    }

    public static void print(String tag, String message) {
        info(tag, message);
    }

    /** Logs the message with the stack that led to it. */
    public static void trace(String message) {
        write(Log.DEBUG, null, message + "\n" + Log.getStackTraceString(new Throwable()));
    }
}
