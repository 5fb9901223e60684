package com.tormerio.app.framework;

import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;

import com.tormerio.commons.utils.Logger;

/**
 * The framework's Application base: sets up the app context holder before the app's own start, and
 * keeps debug output on only in a debuggable build.
 */
public class HSApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        AppContextHolder.init(this);
        Logger.setDebugEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        super.onCreate();
    }
}
