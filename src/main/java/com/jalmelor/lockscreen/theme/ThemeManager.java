/*
 * Owns the current lock-screen theme. It loads the theme from the JSON saved by LockScreenSettings
 * or falls back to the built-in default. On a change it saves the theme, updates the wallpaper and
 * calls each registered ThemeChangeListener in order. Theme lists are rebuilt from the Theme
 * config entry on each call, and a separate set of local theme names lives in the
 * theme_preference.xml preferences.
 */
package com.jalmelor.lockscreen.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalmelor.lockscreen.WallpaperManager;
import com.jalmelor.lockscreen.setting.BaseInfo;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ThemeManager {
    private ThemeInfo currentTheme;
    /**
     * Called synchronously, in order of registration, from setCurrentTheme and switchTheme.
     */
    private List<ThemeChangeListener> themeChangeListeners;

    public interface ThemeChangeListener {
        void onThemeChanged(ThemeInfo currentTheme);
    }

    private static class InstanceHolder {
        private static final ThemeManager INSTANCE = new ThemeManager();
    }

    public static ThemeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ThemeManager() {
        this.loadCurrentTheme();
        themeChangeListeners = new ArrayList<>();
    }

    public void addThemeChangeListener(ThemeChangeListener listener) {
        if (listener != null) {
            themeChangeListeners.add(listener);
        }
    }

    /**
     * Each call parses the config afresh into new objects, with the current theme, matched by
     * name, at index 0.
     */
    public List<ThemeInfo> getThemes() {
        List<ThemeInfo> list = new ArrayList<ThemeInfo>();
        List themeInfos = ConfigManager.getList("Application", "Theme");
        if (themeInfos != null && themeInfos.size() > 0) {
            for (int i = 0; i < themeInfos.size(); i++) {
                Map map = (Map) themeInfos.get(i);
                ThemeInfo themeInfo = new ThemeInfo(map);
                if (isCurrentTheme(themeInfo)) {
                    list.add(0, themeInfo);
                } else {
                    list.add(themeInfo);
                }
            }
        }

        return list;
    }

    public ThemeInfo findThemeByName(String name) {
        for(ThemeInfo info : getThemes()) {
            if(info.getName().equals(name)) return info;
        }

        return null;
    }

    /**
     * The saved JSON is parsed only while nothing is cached; an empty setting or a parse error
     * falls back to ThemeInfo.createDefault.
     */
    public ThemeInfo loadCurrentTheme() {
        if(this.currentTheme == null) {
            String theme = LockScreenSettings.getTheme();
            if(!TextUtils.isEmpty(theme)) {
                try {
                    this.currentTheme = ThemeInfo.fromJson(theme);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if(this.currentTheme == null) {
            this.currentTheme = getDefaultTheme();
        }

        return this.currentTheme;
    }

    public int getThemeLayoutId(ThemeInfo info) {
        // Looks up a layout named frame_theme_ plus the theme name, so a theme named classic maps
        // to frame_theme_classic; getIdentifier returns 0 when none exists.
        return AppContextHolder.getContext().getResources().getIdentifier("frame_theme_" + info.getName(), "layout", AppContextHolder.getContext().getPackageName());
    }

    public ThemeInfo getDefaultTheme() {
        return ThemeInfo.createDefault();
    }

    /**
     * Stores the given object as is and passes it to WallpaperManager cast to BaseInfo.
     */
    public void setCurrentTheme(ThemeInfo info) {
        this.currentTheme = info;
        try {
            LockScreenSettings.setTheme(info.toJson().toString(), info.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WallpaperManager.getInstance().setCurrentWallpaperItem((BaseInfo) info);

        if (themeChangeListeners != null) {
            for (ThemeChangeListener listener : themeChangeListeners) {
                listener.onThemeChanged(info);
            }
        }
    }

    /**
     * Resolves the name against the config first, so the stored and broadcast object is the
     * config's copy; an unknown name only logs and changes nothing.
     */
    public void switchTheme(ThemeInfo info) {
        ThemeInfo themeInfo = findThemeByName(info.getName());
        if (themeInfo != null) {
            currentTheme = themeInfo;
            try {
                LockScreenSettings.setTheme(themeInfo.toJson().toString(), themeInfo.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WallpaperManager.getInstance().applyThemeWallpaper(themeInfo);

            if (themeChangeListeners != null) {
                for (ThemeChangeListener listener : themeChangeListeners) {
                    listener.onThemeChanged(themeInfo);
                }
            }
        } else {
            Logger.e("no theme found from config, name == " + info.getName());
        }
    }

    public boolean isCurrentTheme(ThemeInfo themeInfo) {
        if (currentTheme == null || themeInfo == null) return false;
        boolean same = TextUtils.equals(currentTheme.getName(), themeInfo.getName());
        if (same) {
            Logger.e("isCurrentThemeInfo " + currentTheme.getName());
        }
        return same;
    }

    public void addLocalTheme(String name) {
        SharedPreferences pref =  AppContextHolder.getContext().getSharedPreferences("theme_preference.xml", Context.MODE_PRIVATE);
        // The set returned by SharedPreferences must not be modified in place, so a copy is
        // changed and written back.
        Set<String> localThemes = new LinkedHashSet<>(pref.getStringSet("pref_key_string_local_theme_list", new LinkedHashSet<String>()));
        localThemes.add(name);
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet("pref_key_string_local_theme_list", localThemes);
        editor.apply();
    }

    /**
     * Returns a copy as a list, or null while nothing has been stored.
     */
    public List<String> getLocalThemeNames() {
        SharedPreferences pref =  AppContextHolder.getContext().getSharedPreferences("theme_preference.xml", Context.MODE_PRIVATE);
        Set<String> localThemes = pref.getStringSet("pref_key_string_local_theme_list", null);
        if (localThemes != null) {
            return new ArrayList<>(localThemes);
        }
        return null;
    }

    public void removeLocalTheme(String name) {
        SharedPreferences pref =  AppContextHolder.getContext().getSharedPreferences("theme_preference.xml", Context.MODE_PRIVATE);
        // The stored set is copied before removal; if none exists, null is written, which the
        // editor treats as removing the key.
        Set<String> localThemes = pref.getStringSet("pref_key_string_local_theme_list", null);
        if (localThemes != null) {
            localThemes = new LinkedHashSet<>(localThemes);
            localThemes.remove(name);
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet("pref_key_string_local_theme_list", localThemes);
        editor.apply();
    }
}
