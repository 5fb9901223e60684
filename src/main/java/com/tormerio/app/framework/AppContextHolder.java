package com.tormerio.app.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Holds the application context and the app's install and launch history (this version, the version of the
 * previous launch, the version first launched).
 */
public final class AppContextHolder {
    private static final String PREFS = "framework_launch_info";
    private static final String KEY_LAST_CODE = "last_version_code";
    private static final String KEY_LAST_NAME = "last_version_name";
    private static final String KEY_FIRST_CODE = "first_launch_version_code";

    public static class VersionInfo {
        public final int versionCode;
        public final String versionName;

        public VersionInfo(int versionCode, String versionName) {
            this.versionCode = versionCode;
            this.versionName = versionName;
        }
    }

    public static class LaunchInfo {
        public final int firstLaunchVersionCode;

        public LaunchInfo(int firstLaunchVersionCode) {
            this.firstLaunchVersionCode = firstLaunchVersionCode;
        }
    }

    private static Context context;
    private static VersionInfo currentVersion;
    private static VersionInfo lastVersion;
    private static LaunchInfo launchInfo;

    private AppContextHolder() {
    }

    /** Called by the Application base at start: keeps the context and records this launch's version. */
    public static synchronized void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        int code = -1;
        String name = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
            name = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            // no package info: the version stays unknown
        }
        currentVersion = new VersionInfo(code, name);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        lastVersion = new VersionInfo(prefs.getInt(KEY_LAST_CODE, code), prefs.getString(KEY_LAST_NAME, name));
        launchInfo = new LaunchInfo(prefs.getInt(KEY_FIRST_CODE, code));
        prefs.edit().putInt(KEY_LAST_CODE, code).putString(KEY_LAST_NAME, name)
                .putInt(KEY_FIRST_CODE, launchInfo.firstLaunchVersionCode).apply();
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static VersionInfo getCurrentVersion() {
        return currentVersion;
    }

    /** The version of the previous launch (this one's on the first launch). */
    public static VersionInfo getLastVersion() {
        return lastVersion;
    }

    public static LaunchInfo getLaunchInfo() {
        return launchInfo;
    }
}
