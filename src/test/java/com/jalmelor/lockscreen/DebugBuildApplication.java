package com.jalmelor.lockscreen;

import android.content.pm.ApplicationInfo;

/**
 * The app as its debug build starts it, which the tests run (robolectric.properties): debuggable, so the
 * framework keeps debug output on and no crash handler ends the test JVM.
 */
public class DebugBuildApplication extends ScreenLockApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        super.onCreate();
    }
}
