/*
 * Serves DataSyncInterface, a binder through which a caller bound with createIntent reads and
 * writes this app's themes, wallpaper, notification-app list, default Preferences and
 * ConfigManager values. The same binder also queries weather, shows the lock screen, records
 * events, opens apps or the market, and schedules process kills. Most methods forward straight to
 * a singleton manager on the binder thread. Showing the lock screen, weather refresh and delayed
 * kills go through the main-looper Handler built in onCreate. Themes and wallpapers travel as JSON
 * strings; a parse failure is printed and becomes a no-op or a null or 0 result.
 */
package com.jalmelor.lockscreen;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.lockscreen.NotificationListManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.app.util.MarketUtils;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.Preferences;

import java.util.List;

import org.json.JSONException;

public class DataSyncService extends Service {
    /**
     * Main-looper handler, built in onCreate before onBind hands out the binder. It also queues
     * the delayed kill messages, which it acts on only when their what is 300 or 400.
     */
    private Handler handler;
    private IBinder binder = new DataSyncInterface.Stub() {

        @Override
        public void setCurrentTheme(String themeJson) {
            // If parsing fails, themeInfo stays null and the current theme is left unchanged;
            // unlike the customize service, this call never shows the lock screen.
            ThemeInfo themeInfo = null;
            try {
                themeInfo = ThemeInfo.fromJson(themeJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.debug("setTheme info == " + themeInfo);
            if(themeInfo != null) {
                ThemeManager.getInstance().setCurrentTheme(themeInfo);
            }
        }

        @Override
        public String getCurrentTheme() {
            // Returns null when there is no current theme or when serialising it to JSON fails.
            ThemeInfo theme = ThemeManager.getInstance().loadCurrentTheme();
            String info = null;
            if(theme != null) {
                try {
                    info = theme.toJson().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("bind info == " + info);
            return info;
        }

        @Override
        public List<String> getLocalThemeNames() {
            return ThemeManager.getInstance().getLocalThemeNames();
        }

        @Override
        public void addLocalTheme(String themeName) {
             ThemeManager.getInstance().addLocalTheme(themeName);
        }

        @Override
        public void removeLocalTheme(String themeName) {
            ThemeManager.getInstance().removeLocalTheme(themeName);
        }

        @Override
        public String getNotificationApps() {
            return LockScreenSettings.getNotificationApps();
        }

        @Override
        public void saveNotificationApps(String notificationApps) {
            LockScreenSettings.saveNotificationApps(notificationApps);
        }

        @Override
        public void setNotificationLaunchMode(int launchMode) {
            NotificationListManager.getInstance().setLaunchMode(launchMode);
        }

        @Override
        public void showLockScreen() {
            // Posted to the main thread, so this returns before the lock screen appears.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LockScreenController.getInstance().show();
                }
            });
        }

        @Override
        public int getCurrentThemeLayoutId() {
            // Resolves the layout for whichever theme is current at the moment of the call.
            return ThemeManager.getInstance().getThemeLayoutId(ThemeManager.getInstance().loadCurrentTheme());
        }

        @Override
        public int getThemeLayoutId(String themeJson) {
            ThemeInfo theme = null;
            try {
                theme = ThemeInfo.fromJson(themeJson);
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparseable theme yields 0 without consulting ThemeManager.
                return 0;
            }

            return ThemeManager.getInstance().getThemeLayoutId(theme);
        }

        @Override
        public int getWeatherCode() {
            return LockScreenManager.getInstance().getWeatherCode();
        }

        @Override
        public boolean containsKey(String key) {
            // Lets a caller tell an absent key apart from one stored with the default value before
            // using the typed getters below.
            return Preferences.getDefault().contains(key);
        }

        @Override
        public String getWeatherTemp() {
            return LockScreenManager.getInstance().getWeatherTemp();
        }

        @Override
        public void updateWeatherIfNeed() {
            // Builds a fresh main-looper Handler for each call instead of the field, but the
            // effect is the same: the refresh runs later on the main thread.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LockScreenManager.getInstance().updateWeatherIfNeed();
                }
            });

        }

        @Override
        public void openMarket() {
            MarketUtils.openMarket();
        }

        @Override
        public void scheduleKillProcess(boolean schedule, int what, int pid, long delay) {
            // With schedule true, queues a message carrying the caller's what and the pid in arg1,
            // delivered after delay ms. With schedule false, removes every pending message with
            // that what, cancelling an earlier kill. Example: (true, 300, 1234, 5000) kills pid
            // 1234 after about 5 s unless (false, 300, 0, 0) arrives first. A what other than 300
            // or 400 is dropped on delivery.
            if(schedule) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = pid;
                handler.sendMessageDelayed(msg, delay);
            } else {
                handler.removeMessages(what);
            }
        }

        @Override
        public void setChargingShown(boolean chargingShown) {
            // The flag is forwarded only while the device is charging; at any other time the call
            // is ignored.
            if(ChargingManager.getInstance().isCharging()) {
                NotificationListManager.getInstance().setChargingShown(chargingShown);
            }

        }

        @Override
        public String getCurrentWallpaperInfo() {
            // Returns null when there is no current wallpaper or when serialising it to JSON
            // fails.
            WallpaperInfo wallpaperInfo = WallpaperManager.getInstance().getCurrentWallpaperInfo();
            String info = null;
            if(wallpaperInfo != null) {
                try {
                    info = wallpaperInfo.toJson().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("bind info == " + info);
            return info;
        }

        @Override
        public String getWeatherText(int index) {
            return LockScreenManager.getInstance().getWeatherText(index);
        }

        @Override
        public void browseOrOpenApp(String pkgName) {
            // If the package is not installed, NameNotFoundException leaves packageInfo null and
            // its market page is opened instead.
            PackageInfo packageInfo = null;
            try {
                packageInfo = AppContextHolder.getContext().getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(packageInfo == null) {
                MarketUtils.openAppPage(pkgName);
            } else {
                Logger.debug("packageNme == " + pkgName);
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setPackage(packageInfo.packageName);
                // Looks up launcher activities restricted to that package and starts the first
                // one. A package with no launcher activity gives an empty list, and nothing is
                // started.
                List<ResolveInfo> apps = AppContextHolder.getContext().getPackageManager().queryIntentActivities(mainIntent, 0);
                ResolveInfo info = apps.isEmpty() ? null : apps.iterator().next();
                if (info != null) {
                    String packageName = info.activityInfo.packageName;
                    String className = info.activityInfo.name;

                    Intent start = new Intent(Intent.ACTION_MAIN);
                    start.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName(packageName, className);
                    start.setComponent(cn);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an Activity.
                    start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.startActivitySafely(AppContextHolder.getContext(), start);
                }

            }

        }

        @Override
        public boolean getConfigBoolean(boolean defaultValue, String[] path) {
            return ConfigManager.getBoolean(defaultValue, path);
        }

        @Override
        public int getConfigInt(int defaultValue, String[] path) {
            return ConfigManager.getInt(defaultValue, path);
        }

        @Override
        public void recordEvent(int eventCode, String eventId, String paramName, String paramValue) {
            // Records the event twice: through EventRecorder keyed by eventId, and through
            // ItemFactory keyed by eventCode. paramName only reaches EventRecorder.
            EventRecorder.recordEvent(eventId, paramName, paramValue);
            ItemFactory.createItemWithKey(eventCode, paramValue);
        }

        @Override
        public void recordEventList(int eventCode, String eventId, List keyValue) {
            // Same split as recordEvent, passing the raw key/value list to both recorders.
            EventRecorder.recordEventList(eventId, keyValue);
            ItemFactory.createItemWithList(eventCode, keyValue);
        }

        @Override
        public void setCurrentWallpaper(String wallpaperJson) {
            // If parsing fails, wallpaperInfo stays null and the current wallpaper is left
            // unchanged.
            WallpaperInfo wallpaperInfo = null;
            try {
                wallpaperInfo = WallpaperInfo.fromJson(wallpaperJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.debug("setWallpaper info == " + wallpaperInfo);
            if(wallpaperInfo != null) {
                WallpaperManager.getInstance().setCurrentWallpaper(wallpaperInfo, false);
            }

        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            // This getter and the ones below read the default Preferences store directly, with the
            // caller's default returned for a missing key.
            return Preferences.getDefault().getBoolean(key, defaultValue);
        }

        @Override
        public int getInt(String key, int defaultValue) {
            return Preferences.getDefault().getInt(key, defaultValue);
        }

        @Override
        public long getLong(String key, long defaultValue) {
            return Preferences.getDefault().getLong(key, defaultValue);
        }

        @Override
        public float getFloat(String key, float defaultValue) {
            return Preferences.getDefault().getFloat(key,defaultValue);
        }

        @Override
        public String getString(String key, String defaultValue) {
            return Preferences.getDefault().getString(key,defaultValue);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            // This setter and the ones below write the default Preferences store directly for the
            // binding caller.
            Preferences.getDefault().putBoolean(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            Preferences.getDefault().putInt(key, value);
        }

        @Override
        public void putLong(String key, long value) {
            Preferences.getDefault().putLong(key,value);
        }

        @Override
        public void putFloat(String key, float value) {
            Preferences.getDefault().putFloat(key,value);
        }

        @Override
        public void putString(String key, String value) {
            Preferences.getDefault().putString(key,value);
        }

        @Override
        public List getConfigList(String[] path) {

            // Returns whatever ConfigManager resolves for the given key path.
            return ConfigManager.getList(path);

        }

        @Override
        public String getConfigString(String[] path) {
            return ConfigManager.getString(path);
        }
    };

    public static Intent createIntent() {
        // An explicit component plus setPackage pins the intent to this app's own DataSyncService.
        Intent intent = new Intent(AppContextHolder.getContext(), DataSyncService.class);
        intent.setPackage(AppContextHolder.getContext().getPackageName());
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Dispatches on msg.what for messages queued by scheduleKillProcess.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Both 400 and 300 kill the pid carried in arg1; any other code is ignored.
                    case 400:
                    case 300:
                        killProcess(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        };

    }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("bind onBind intent == " + intent);
        return binder;
    }

    private void killProcess(int pid) {
        // Kills the process with the pid that scheduleKillProcess put in the message.
        android.os.Process.killProcess(pid);
    }
}
