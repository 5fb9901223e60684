package com.jalmelor.lockscreen;

import android.preference.PreferenceManager;

import org.robolectric.shadows.ShadowSettings;

/**
 * The app as a user left it with the locker on and the overlay allowed: both are set before the app's own
 * start runs.
 */
public class LockerEnabledApplication extends DebugBuildApplication {
    @Override
    public void onCreate() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("pref_key_boolean_screen_locker_enable", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        super.onCreate();
    }
}
