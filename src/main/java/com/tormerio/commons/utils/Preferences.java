package com.tormerio.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tormerio.app.framework.AppContextHolder;

/**
 * A typed wrapper of one SharedPreferences file: the app's default file, or a named one.
 */
public class Preferences {
    private static Preferences defaultPreferences;
    private static Context defaultContext;

    private final SharedPreferences preferences;

    private Preferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized Preferences getDefault() {
        if (defaultPreferences == null || defaultContext != AppContextHolder.getContext()) {
            defaultContext = AppContextHolder.getContext();
            defaultPreferences = new Preferences(PreferenceManager.getDefaultSharedPreferences(defaultContext));
        }
        return defaultPreferences;
    }

    public static Preferences get(Context context, String name) {
        return new Preferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /** Forgets the cached default file (the context changed). */
    static synchronized void reset() {
        defaultPreferences = null;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public float getFloat(String key, float def) {
        return preferences.getFloat(key, def);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
