package com.tormerio.app.framework;

import android.support.multidex.MultiDexApplication;

/**
 * The framework's Application base: sets up the app context holder before the app's own start.
 */
public class b_2 extends MultiDexApplication {

    @Override
    public void onCreate() {
        AppContextHolder.init(this);
        super.onCreate();
    }
}
