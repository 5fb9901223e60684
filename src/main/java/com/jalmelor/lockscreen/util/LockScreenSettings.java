/*
 * Stores and reads the lock screen's user settings through static typed getters and setters, each
 * tied to one fixed preference key. Every generic get and set helper first checks whether it runs
 * in the main process. There it uses the default Preferences store directly; in any other process
 * it forwards the same key and value to the DataSyncClient singleton. Some data skips this
 * routing: theme usage lives in "theme_preference.xml", the main-settings launch counter in
 * "settings_preference.xml", and notification apps in a "notification" store with their own sync
 * calls. Guide counters and dismiss times come from two parallel key arrays indexed by GuideType
 * ordinal, so each array's order has to match that enum.
 */
package com.jalmelor.lockscreen.util;

import android.text.TextUtils;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.lockscreen.guide.GuideType;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: the user setting for lock screen
 */
public class LockScreenSettings {

    // Indexed by GuideType ordinal
    private static final String[] integerKeys = {
            "pref_key_integer_undefined_appear_count",
            "pref_key_integer_notification_appear_count",
            "pref_key_integer_intruder_guide_show_times",
            "pref_key_integer_daily_wallpaper_show_times",
            "pref_key_integer_charge_appear_count",
            "pref_key_close_sys_lock_guide_show_count",
            "pref_key_integer_ad_view_appear_count",
            "pref_key_integer_charging_view_appear_count",
            "pref_key_integer_remind_theme_appear_count",
            "pref_key_integer_new_theme_appear_count",
            "pref_key_integer_music_control_appear_count",
            "pref_key_integer_extreme_weather_appear_count",
            "pref_key_integer_light_scroller_appear_count",
            "pref_key_integer_clean_apps_appear_count"
    };

    // Indexed by GuideType ordinal
    private static final String[] longKeys = {
            "pref_key_long_undefined_disappear_time",
            "pref_key_long_notification_disappear_time",
            "pref_key_long_intruder_guide_dismiss_time",
            "pref_key_long_daily_wallpaper_show_times",
            "pref_key_long_charge_disappear_time",
            "pref_key_close_sys_lock_guide_show_time",
            "pref_key_long_ad_view_disappear_time",
            "pref_key_long_charging_view_disappear_time",
            "pref_key_long_theme_guide_disappear_time",
            "pref_key_long_theme_guide_disappear_time",
            "pref_key_long_music_control_disappear_time",
            "pref_key_long_extreme_weather_disappear_time",
            "pref_key_long_low_battery_reminder_show_time",
            "pref_key_long_low_battery_reminder_show_time"
    };

    /**
     * Created lazily by incrementMainSettingsLaunchCount on its first call and reused afterwards.
     * It points at "settings_preference.xml" and is read the same way in every process, with no
     * DataSyncClient branch.
     */
    private static Preferences settingsPrefs;
    /**
     * Checks whether a key is defined in preferences.
     */
    public static boolean hasKey(final String key) {
        // Only the main process touches the default Preferences file directly. Other processes ask
        // DataSyncClient, so a key written there through the set helpers is visible here through
        // the same route.
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            return Preferences.getDefault().contains(key);
        } else {
            return DataSyncClient.getInstance().hasKey(key);
        }
    }

    /**
     * Follows the same main-process split as hasKey. The default is handed to whichever store
     * answers, so callers get it back for a key that was never written.
     */
    private static boolean getBooleanPref(final String key, final boolean defaultValue) {
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            return Preferences.getDefault().getBoolean(key, defaultValue);
        } else {
            return DataSyncClient.getInstance().getBoolean(key, defaultValue);
        }
    }

    private static int getIntPref(final String key, final int defaultValue) {
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            return Preferences.getDefault().getInt(key, defaultValue);
        } else {
            return DataSyncClient.getInstance().getInt(key, defaultValue);
        }
    }

    private static long getLongPref(final String key, final long defaultValue) {
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            return Preferences.getDefault().getLong(key, defaultValue);
        } else {
            return DataSyncClient.getInstance().getLong(key, defaultValue);
        }
    }

    private static String getStringPref(final String key, final String defaultValue) {
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            return Preferences.getDefault().getString(key, defaultValue);
        } else {
            return DataSyncClient.getInstance().getString(key, defaultValue);
        }
    }

    /**
     * Unlike the other typed writers this one is public, so callers outside the class can write
     * any boolean key through the same process routing.
     */
    public static void setBooleanPref(final String key, final boolean value) {
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            Preferences.getDefault().putBoolean(key, value);
        } else {
            DataSyncClient.getInstance().putBoolean(key, value);
        }
    }

    private static void setIntPref(final String key, final int value) {
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            Preferences.getDefault().putInt(key, value);
        } else {
            DataSyncClient.getInstance().putInt(key, value);
        }
    }

    private static void setLongPref(final String key, final long value) {
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            Preferences.getDefault().putLong(key, value);
        } else {
            DataSyncClient.getInstance().putLong(key, value);
        }
    }

    private static void setStringPref(final String key, final String value) {
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            Preferences.getDefault().putString(key, value);
        } else {
            DataSyncClient.getInstance().putString(key, value);
        }
    }

    /**
     * Reads ConfigManager directly in whatever process calls it. Unlike the preference helpers, it
     * has no DataSyncClient branch.
     */
    private static int getConfigInt(final int defaultValue, final String... keyPath) {
        return ConfigManager.getInt(defaultValue, keyPath);
    }

    private static boolean getConfigBoolean(final boolean defaultValue, final String... keyPath) {
        return ConfigManager.getBoolean(defaultValue, keyPath);
    }

    public static boolean isScreenLockerEnabled() {
        return getBooleanPref("pref_key_boolean_screen_locker_enable", false);
    }

    public static boolean isPasswordFirstTimeSet() {
        // Defaults to true, so it reports a first-time set until setPasswordFirstTimeSet writes a
        // value.
        return getBooleanPref("pref_key_boolean_password_first_time_set", true);
    }

    public static void setPasswordFirstTimeSet(final boolean enable) {
        setBooleanPref("pref_key_boolean_password_first_time_set", enable);
    }

    public static void setSystemLockMonitored(final boolean enable) {
        setBooleanPref("pref_key_boolean_system_lock_monitored", enable);
    }

    public static boolean isSystemLockMonitored() {
        return getBooleanPref("pref_key_boolean_system_lock_monitored", false);
    }

    public static boolean isSpeedCharging() {
        // With nothing stored, the result depends on the build flavor: true for the standard
        // flavor, false otherwise.
        return getBooleanPref("pref_key_boolean_speed_charging",
                AppUtils.isStandardFlavor());
    }

    public static int getUnlockMotionValue() {
        return getIntPref("pref_key_integer_unlock_motion_value", 0);
    }

    public static void setSystemLockerOffTime(final long time) {
        setLongPref("pref_key_long_system_locker_off_time", time);
    }

    public static long getSystemLockerOffTime() {
        return getLongPref("pref_key_long_system_locker_off_time", 0);
    }

    public static void setSpeedCharging(final boolean enable) {
        setBooleanPref("pref_key_boolean_speed_charging", enable);
    }

    public static void setUnlockMotionValue(final int value) {
        setIntPref("pref_key_integer_unlock_motion_value", value);
    }

    public static void setScreenLockerEnabled(final boolean enable) {
        setBooleanPref("pref_key_boolean_screen_locker_enable", enable);
    }

    public static int getUnlockedTimes() {
        return getIntPref("pref_key_integer_unlocked_times", 0);
    }

    /**
     * Returns true once the key has been written with any value, including false, so the value
     * passed to setSettingIconLaunched does not affect the result.
     */
    public static boolean isSettingIconLaunched() {
        return LockScreenSettings.hasKey("SettingIconActivity_First_Launch");
    }

    public static void setSettingIconLaunched(final boolean entered) {
        setBooleanPref("SettingIconActivity_First_Launch", entered);
    }

    public static void setWeatherFirstDataLoaded(final boolean firstDataLoaded) {
        setBooleanPref("pref_key_weather_first_data_loaded", firstDataLoaded);
    }

    public static boolean isWeatherFirstDataLoaded() {
        return getBooleanPref("pref_key_weather_first_data_loaded", false);
    }

    public static void setPatternVisible(final boolean state) {
        setBooleanPref("pref_key_boolean_pattern_visible", state);
    }

    public static boolean isPatternVisible() {
        return getBooleanPref("pref_key_boolean_pattern_visible", true);
    }

    public static boolean isWeatherViewClicked() {
        // Like isSettingIconLaunched, this only checks that the key exists. Calling
        // setWeatherViewClicked(false) still makes this return true.
        return hasKey("pre_key_boolean_weather_view_clicked");
    }

    public static void setWeatherViewClicked(final boolean clicked) {
        setBooleanPref("pre_key_boolean_weather_view_clicked", clicked);
    }

    public static void setVibrateEnabled(final boolean enable) {
        setBooleanPref("pref_key_boolean_vibrate_enable", enable);
    }

    public static boolean isVibrateEnabled() {
        return getBooleanPref("pref_key_boolean_vibrate_enable", false);
    }

    public static String getPasswordPrefix() {
        String passwordPrefix;
        // The password prefix comes from the config path Application/PwdPrefix/Prefix. The main
        // process reads ConfigManager itself, while other processes query the same three-part path
        // through DataSyncClient.
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            passwordPrefix = ConfigManager.getString("Application", "PwdPrefix", "Prefix");
        } else {
            passwordPrefix = DataSyncClient.getInstance().queryString("Application", "PwdPrefix", "Prefix");
        }
        return passwordPrefix;
    }

    public static int getPasswordType() {
        // A stored or default value of 2 is the type that isPasswordEnabled treats as having no
        // password.
        return getIntPref("pref_key_integer_password_type", 2);
    }

    public static void setPasswordType(final int type) {
        setIntPref("pref_key_integer_password_type", type);
    }

    public static String getGesturePassword() {
        return getStringPref("pref_key_string_gesture_pwd", "");
    }

    public static void setGesturePassword(final String value) {
        setStringPref("pref_key_string_gesture_pwd", value);
    }

    public static boolean isPasswordNeeded() {
        return getBooleanPref("pref_key_boolean_is_password_needed", true);
    }

    public static void setPasswordNeeded(final boolean enable) {
        setBooleanPref("pref_key_boolean_is_password_needed", enable);
    }

    public static boolean isPasswordEnabled() {
        // A password counts as set when the stored gesture string is non-empty; a never-written
        // value reads as "" and counts as not set.
        boolean gesturePasswordSet = !TextUtils.isEmpty(getGesturePassword());

        int passwordType;
        // Once a type is stored, type 2 short-circuits to false even if a gesture password string
        // still exists.
        if (LockScreenSettings.hasKey("pref_key_integer_password_type")) {
            passwordType = getPasswordType();
            if (passwordType == 2) {
                return false;
            }
        } else {
            // No stored type yet: derive it from whether a gesture password exists
            if (gesturePasswordSet) {
                // Example: with no stored type and gesture password "1235", type 0 is stored, and
                // the method returns isPasswordNeeded(), which defaults to true.
                passwordType = 0;
            } else {
                passwordType = 2;
            }
            // Calling this check therefore has a side effect: the first call persists a type, so
            // every later call takes the stored-type branch.
            setPasswordType(passwordType);
        }
        // Any stored type other than 2 reaches this line, so the final answer needs both a
        // non-empty gesture password and the password-needed flag.
        return gesturePasswordSet && isPasswordNeeded();
    }

    public static boolean shouldShowLocker() {
        // Both must hold: the user's enable flag and the overlay permission check. An enabled
        // locker without that permission is not shown.
        return isScreenLockerEnabled() && AppUtils.canDrawOverlays();
    }

    public static void incrementUnlockedTimes() {
        // The count is read and then written back as count plus one. For example, 4 becomes 5, and
        // the first call stores 1 because the default is 0.
        int unlockedTimes = getUnlockedTimes();
        setIntPref("pref_key_integer_unlocked_times", ++unlockedTimes);
    }

    public static int getIntruderSelfieTimes() {
        // A stored user value wins. Otherwise the default is the config value at
        // Application/IntruderSelfie/IncorrectEntries, or 3 when the config has none. The config
        // is read on every call, even when a stored value exists.
        return getIntPref("pref_key_integer_intruder_selfie_times",
                                 getConfigInt(3, "Application", "IntruderSelfie",
                                              "IncorrectEntries"));
    }

    public static void setIntruderSelfieTimes(final int times) {
        setIntPref("pref_key_integer_intruder_selfie_times", times);
    }

    public static boolean isIntruderSelfieEnabled() {
        // Same layering as getIntruderSelfieTimes: the stored flag, else the config DefaultState,
        // else false.
        return getBooleanPref("pref_key_boolean_intruder_selfie_enable",
                                     getConfigBoolean(false, "Application", "IntruderSelfie",
                                                      "DefaultState"));
    }

    public static void setIntruderSelfieEnabled(final boolean enable) {
        setBooleanPref("pref_key_boolean_intruder_selfie_enable", enable);
    }

    public static void setShutDown(final boolean shutDown) {
        setBooleanPref("pref_key_booealn_shut_down", shutDown);
    }

    public static boolean isShutDown() {
        return getBooleanPref("pref_key_booealn_shut_down", false);
    }

    public static boolean isNotificationWakeupScreenEnabled() {
        return getBooleanPref("pref_key_boolean_notification_wakeup_screen_enable",
                true);
    }

    public static void setNotificationWakeupScreenEnabled(final boolean enable) {
        setBooleanPref("pref_key_boolean_notification_wakeup_screen_enable",
                enable);
    }

    public static boolean isNotificationPrivacyProtectionEnabled() {
        return getBooleanPref(
                "pref_key_boolean_notification_privacy_protection_enable",
                false);
    }

    public static void setNotificationPrivacyProtectionEnabled(final boolean enable) {
        setBooleanPref("pref_key_boolean_notification_privacy_protection_enable",
                enable);
    }

    public static boolean isNotificationEnabled() {
        return getBooleanPref("pref_key_boolean_notification_enable", true);
    }

    public static void setNotificationEnabled(final boolean enable) {
        setBooleanPref("pref_key_boolean_notification_enable", enable);
    }

    public static boolean hasFahrenheitSetting() {
        // Lets callers tell "never chosen" from an explicit false, since isFahrenheitDisplay
        // returns false in both cases.
        return hasKey("display.fahrenheit");
    }

    public static boolean isFahrenheitDisplay() {
        return getBooleanPref("display.fahrenheit", false);
    }

    public static void setFahrenheitDisplay(final boolean displayed) {
        setBooleanPref("display.fahrenheit", displayed);
    }

    public static boolean hasEnglishMetricSetting() {
        return hasKey("display.english.metric");
    }

    public static boolean isEnglishMetricDisplay() {
        return getBooleanPref("display.english.metric", false);
    }

    public static void setEnglishMetricDisplay(final boolean displayed) {
        setBooleanPref("display.english.metric", displayed);
    }

    public static boolean hasQuickLaunchApps() {
        return hasKey("pref_key_string_quick_launch_apps");
    }

    public static String getQuickLaunchApps() {
        return getStringPref("pref_key_string_quick_launch_apps", "");
    }

    public static void setQuickLaunchApps(final String apps) {
        setStringPref("pref_key_string_quick_launch_apps", apps);
    }

    public static boolean hasNotificationApps() {
        // Checks the local "notification" store in every process, whereas getNotificationApps goes
        // through DataSyncClient outside the main process.
        return Preferences.get(AppContextHolder.getContext(), "notification")
                .contains("notification_apps");
    }

    public static String getNotificationApps() {
        return loadNotificationApps();
    }

    public static void saveNotificationApps(final String notificationApps) {
        setNotificationAppsInternal(notificationApps);
    }

    private static String loadNotificationApps() {
        String notificationApps;
        // The main process reads "notification_apps" from the "notification" store, defaulting to
        // "". Other processes get the list from DataSyncClient's own notification-apps call rather
        // than the generic string getter.
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            notificationApps = Preferences.get(AppContextHolder.getContext(), "notification")
                    .getString("notification_apps", "");
        } else {
            notificationApps = DataSyncClient.getInstance().getNotificationApps();
        }
        return notificationApps;
    }

    private static void setNotificationAppsInternal(final String notificationApps) {
        // Mirrors loadNotificationApps, so a list saved from any process ends up where the main
        // process reads it.
        if (AppUtils.isMainProcess(AppContextHolder.getContext())) {
            Preferences.get(AppContextHolder.getContext(), "notification")
                    .putString("notification_apps", notificationApps);
        } else {
            DataSyncClient.getInstance().saveNotificationApps(notificationApps);
        }
    }

    public static boolean isBadgeClicked() {
        return getBooleanPref("pref_key_setting_badge_clicked", false);
    }

    public static void setBadgeClicked(final boolean clicked) {
        setBooleanPref("pref_key_setting_badge_clicked", clicked);
    }

    public static long getInstallTime() {
        // Returns 0 until recordInstallTime has run, which callers can use to detect a missing
        // install time.
        return getLongPref("pref_key_long_install_time", 0);
    }

    public static void recordInstallTime() {
        // Overwrites on each call, so the stored time is that of the latest call, not the first.
        setLongPref("pref_key_long_install_time", System.currentTimeMillis());
    }

    public static boolean hasQuickAppLongPressTip() {
        return hasKey("pref_key_boolean_quick_app_long_press_tip");
    }

    public static void markQuickAppLongPressTipShown() {
        // Writes true only so the key exists; hasQuickAppLongPressTip checks for presence, not the
        // value. The same pattern holds for the arrow and daily wallpaper guide markers below.
        setBooleanPref("pref_key_boolean_quick_app_long_press_tip", true);
    }

    public static boolean isWallpaperArrowShown() {
        return hasKey("pref_key_boolean_wallpaper_arrow_shown");
    }

    public static void markWallpaperArrowShown() {
        setBooleanPref("pref_key_boolean_wallpaper_arrow_shown", true);
    }

    public static boolean isThemeArrowShown() {
        return hasKey("pref_key_boolean_theme_arrow_shown");
    }

    public static void markThemeArrowShown() {
        setBooleanPref("pref_key_boolean_theme_arrow_shown", true);
    }

    public static void setDailyWallpaperType(final int type) {
        setIntPref("pref_key_integer_daily_wallpaper_type", type);
    }

    public static int getDailyWallpaperType() {
        // Defaults to type 2 when no type has been chosen.
        return getIntPref("pref_key_integer_daily_wallpaper_type",
                2);
    }

    public static void setDailyWallpaperChangedTime(final long time) {
        setLongPref("pref_key_long_daily_wallpaper_changed_time", time);
    }

    public static void refreshDailyWallpaper() {
        // Stamps the change time with the current clock and then bumps the try count. The separate
        // try-time key is left alone; recordDailyWallpaperTryTime sets that one.
        setLongPref("pref_key_long_daily_wallpaper_changed_time",
                System.currentTimeMillis());
        incrementDailyWallpaperTryCount();
    }

    public static long getDailyWallpaperChangedTime() {
        return getLongPref("pref_key_long_daily_wallpaper_changed_time", 0);
    }

    public static int incrementDailyWallpaperTryCount() {
        // Returns the value after incrementing. For example, a stored 2 is written as 3, and 3 is
        // returned.
        int tryCount = getIntPref("pref_key_integer_daily_wallpaper_try_count", 0);
        setIntPref("pref_key_integer_daily_wallpaper_try_count", ++tryCount);
        return tryCount;
    }

    public static boolean isDailyWallpaperTryUnderLimit(final int limit) {
        // A strict comparison: with limit 3, counts 0 to 2 are under the limit and a count of 3 is
        // not.
        return getIntPref("pref_key_integer_daily_wallpaper_try_count", 0) < limit;
    }

    public static void resetDailyWallpaperTryCount() {
        setIntPref("pref_key_integer_daily_wallpaper_try_count", 0);
    }

    public static void recordDailyWallpaperTryTime() {
        setLongPref("pref_key_long_daily_wallpaper_try_time",
                System.currentTimeMillis());
    }

    public static long getDailyWallpaperTryTime() {
        return getLongPref("pref_key_long_daily_wallpaper_try_time", 0);
    }

    public static void markDailyWallpaperSettingGuideShown() {
        setBooleanPref("pref_key_boolean_daily_wallpaper_settint_guide_shown",
                true);
    }

    public static boolean isDailyWallpaperSettingGuideShown() {
        return hasKey("pref_key_boolean_daily_wallpaper_settint_guide_shown");
    }

    public static void incrementDailyWallpaperSettingGuideShownCount() {
        // Read-plus-one, then write: the first call stores 1.
        setIntPref(
                "pref_key_integer_daily_wallpaper_settint_guide_shown_count",
                getDailyWallpaperSettingGuideShownCount() + 1);
    }

    public static int getDailyWallpaperSettingGuideShownCount() {
        return getIntPref(
                "pref_key_integer_daily_wallpaper_settint_guide_shown_count", 0);
    }

    public static String getTheme() {
        return getStringPref("pref_key_string_theme", "");
    }

    public static void setTheme(final String theme, final String themeName) {
        // The theme value goes to the routed preferences, while the theme name and its set time go
        // to "theme_preference.xml" through recordThemeUsage.
        setStringPref("pref_key_string_theme", theme);
        recordThemeUsage(themeName);
    }

    public static int incrementSetWallpaperCount() {
        // Returns the new total, so the first call returns 1.
        int count = getIntPref("pref_key_integer_set_wallpaper_count", 0);
        ++count;
        setIntPref("pref_key_integer_set_wallpaper_count", count);
        return count;
    }

    public static int getSetWallpaperCount() {
        return getIntPref("pref_key_integer_set_wallpaper_count", 0);
    }


    private static void recordThemeUsage(final String newTheme) {
        // Reads and writes "theme_preference.xml" directly in any process, without DataSyncClient.
        Preferences pref = Preferences.get(AppContextHolder.getContext(), "theme_preference.xml");
        final String oldStr = pref.getString("pref_key_string_theme_name", "");
        long enterTime = pref.getLong("pref_key_long_set_theme_time", (long) 0);

        long exitTime = System.currentTimeMillis();
        // Nothing is reported on the first theme change, when no previous time or name is stored.
        // The new name and time are still saved below.
        if (enterTime != 0 && !TextUtils.isEmpty(oldStr)) {
            long usedTime = exitTime - enterTime;

            List<String> eventReportList = new ArrayList<>();
            eventReportList.add("FROM");
            eventReportList.add(oldStr);
            eventReportList.add("Result");
            // Each branch reports the smallest bucket the elapsed time fits in. For example, a
            // previous theme set 45 minutes ago gives 2,700,000 ms, above the 1,800,000 ms
            // 30-minute bound and at or below 3,600,000 ms, so "1 hour" is added.
            if (usedTime <= 10 * 60 * 1000) {
                eventReportList.add("10 min");
            } else if (usedTime <= 30 * 60 * 1000) {
                eventReportList.add("30 min");
            } else if (usedTime <= 1 * 60 * 60 * 1000) {
                eventReportList.add("1 hour");
            } else if (usedTime <= 2 * 60 * 60 * 1000L) {
                eventReportList.add("2 hour");
            } else if (usedTime <= 3 * 60 * 60 * 1000L) {
                eventReportList.add("3 hour");
            } else if (usedTime <= 8 * 60 * 60 * 1000L) {
                eventReportList.add("8 hour");
            } else if (usedTime <= 1 * 60 * 60 * 1000L * 24) {
                eventReportList.add("1 day");
            } else if (usedTime <= 2 * 60 * 60 * 1000L * 24) {
                eventReportList.add("2 days");
            } else if (usedTime <= 3 * 60 * 60 * 1000L * 24) {
                eventReportList.add("3 days");
            } else if (usedTime <= 7 * 60 * 60 * 1000L * 24) {
                eventReportList.add("7 days");
            } else {
                eventReportList.add("7 days+");
            }
            // The same list is passed on twice, in the form FROM, old theme name, Result, time
            // bucket.
            EventRecorder.recordEventList("Theme_Name_UseTime", eventReportList);
            ItemFactory.createItemWithList(326, eventReportList);
        }

        // Saving the new name and the current time makes this change the start time for the next
        // call's report.
        pref.putString("pref_key_string_theme_name", newTheme);
        pref.putLong("pref_key_long_set_theme_time", exitTime);
    }


    public static long getThemeSetTime() {
        // Returns 0 until setTheme has run once, because only recordThemeUsage writes this key.
        return Preferences.get(AppContextHolder.getContext(), "theme_preference.xml")
                .getLong("pref_key_long_set_theme_time", (long) 0);
    }

    public static int getGuideAppearCount(final GuideType guideType) {
        // The stored count is read twice, once for the log message and once for the return value.
        // A GuideType whose ordinal is past the last of the 14 keys makes the array lookup throw.
        Logger.debug("guide_log", guideType.toString() + " user setting get guide appear count! count is " + getIntPref(integerKeys[guideType.ordinal()], 0));
        return getIntPref(integerKeys[guideType.ordinal()], 0);
    }

    public static void increaseGuideAppearCount(final GuideType guideType) {
        Logger.debug("guide_log", guideType.toString() + " user setting increase guide appear count! count is " + (getGuideAppearCount(guideType) + 1));
        // Goes through getGuideAppearCount twice, so each increase logs two reads as well as its
        // own message, then stores the old count plus one.
        setIntPref(integerKeys[guideType.ordinal()], getGuideAppearCount(guideType) + 1);
    }

    public static long getGuideDismissTime(final GuideType guideType) {
        // The ninth and tenth entries of longKeys share one key, as do the thirteenth and
        // fourteenth. Each pair therefore reads and writes the same dismiss time.
        Logger.debug("guide_log", guideType.toString() + " user setting get guide disappear time ! " + getLongPref(longKeys[guideType.ordinal()], 0));
        return getLongPref(longKeys[guideType.ordinal()], 0);
    }

    public static void setGuideDismissTime(final GuideType guideType) {
        Logger.debug("guide_log", guideType.toString() + " user setting set guide disappear time ! " + System.currentTimeMillis());
        // Stores the current clock time, not a value from the caller, so the dismiss time always
        // marks when this was called.
        setLongPref(longKeys[guideType.ordinal()], System.currentTimeMillis());
    }

    public static int incrementMainSettingsLaunchCount() {
        if (settingsPrefs == null) {
            settingsPrefs = Preferences.get(AppContextHolder.getContext(), "settings_preference.xml");
        }

        // Returns the count after incrementing, so the first launch returns 1.
        int mainSettingLaunchCount = settingsPrefs.getInt("pref_key_integer_main_settings_launched", 0);
        settingsPrefs.putInt("pref_key_integer_main_settings_launched", ++mainSettingLaunchCount);
        Logger.debug("MainSetting", "MSL c == " + mainSettingLaunchCount);
        return mainSettingLaunchCount;
    }
}
