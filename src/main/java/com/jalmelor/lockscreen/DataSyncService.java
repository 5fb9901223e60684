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
    private Handler handler;
    private IBinder binder = new DataSyncInterface.Stub() {

        @Override
        public void removeKey(String s) {
            ThemeInfo themeInfo = null;
            try {
                themeInfo = ThemeInfo.fromJson(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.debug("setTheme info == " + themeInfo);
            if(themeInfo != null) {
                ThemeManager.getInstance().setCurrentTheme(themeInfo);
            }
        }

        @Override
        public String getUserId() {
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
        public List<String> getRecords() {
            return ThemeManager.getInstance().getLocalThemeNames();
        }

        @Override
        public void removeListener(String url) {
             ThemeManager.getInstance().addLocalTheme(url);
        }

        @Override
        public void unregister(String url) {
            ThemeManager.getInstance().removeLocalTheme(url);
        }

        @Override
        public String getServerUrl() {
            return LockScreenSettings.getNotificationApps();
        }

        @Override
        public void setServerUrl(String url) {
            LockScreenSettings.saveNotificationApps(url);
        }

        @Override
        public void setPriority(int pri) {
            NotificationListManager.getInstance().setLaunchMode(pri);
        }

        @Override
        public void resetSync() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LockScreenController.getInstance().show();
                }
            });
        }

        @Override
        public int getCount() {
            return ThemeManager.getInstance().getThemeLayoutId(ThemeManager.getInstance().loadCurrentTheme());
        }

        @Override
        public int getRecordCount(String s) {
            ThemeInfo theme = null;
            try {
                theme = ThemeInfo.fromJson(s);
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }

            return ThemeManager.getInstance().getThemeLayoutId(theme);
        }

        @Override
        public int getVersion() {
            return LockScreenManager.getInstance().getWeatherCode();
        }

        @Override
        public boolean containsKey(String s) {
            return Preferences.getDefault().contains(s);
        }

        @Override
        public String getDeviceName() {
            return LockScreenManager.getInstance().getWeatherTemp();
        }

        @Override
        public void startSync() {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LockScreenManager.getInstance().updateWeatherIfNeed();
                }
            });

        }

        @Override
        public void stopSync() {
            MarketUtils.openMarket();
        }

        @Override
        public void scheduleSync(boolean auto, int type, int pid, long delay) {
            if(auto) {
                Message msg = Message.obtain();
                msg.what = type;
                msg.arg1 = pid;
                handler.sendMessageDelayed(msg, delay);
            } else {
                handler.removeMessages(type);
            }
        }

        @Override
        public void setSyncEnabled(boolean enabled) {
            if(ChargingManager.getInstance().isCharging()) {
                NotificationListManager.getInstance().setChargingShown(enabled);
            }

        }

        @Override
        public String getSyncData() {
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
        public String getSyncItem(int index) {
            return LockScreenManager.getInstance().getWeatherText(index);
        }

        @Override
        public void registerListener(String s) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = AppContextHolder.getContext().getPackageManager().getPackageInfo(s, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if(packageInfo == null) {
                MarketUtils.openAppPage(s);
            } else {
                Logger.debug("packageNme == " + s);
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setPackage(packageInfo.packageName);
                List<ResolveInfo> apps = AppContextHolder.getContext().getPackageManager().queryIntentActivities(mainIntent, 0);
                ResolveInfo info = apps.isEmpty() ? null : apps.iterator().next();
                if (info != null) {
                    String packageName = info.activityInfo.packageName;
                    String className = info.activityInfo.name;

                    Intent start = new Intent(Intent.ACTION_MAIN);
                    start.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName(packageName, className);
                    start.setComponent(cn);
                    start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.startActivitySafely(AppContextHolder.getContext(), start);
                }

            }

        }

        @Override
        public boolean updateRecords(boolean defaultValue, String[] s) {
            return ConfigManager.getBoolean(defaultValue, s);
        }

        @Override
        public int deleteByIds(int defaultValue, String[] s) {
            return ConfigManager.getInt(defaultValue, s);
        }

        @Override
        public void saveRecord(int i, String s, String label, String value) {
            EventRecorder.recordEvent(s, label, value);
            ItemFactory.createItemWithKey(i, value);
        }

        @Override
        public void saveRecords(int i, String s, List list) {
            EventRecorder.recordEventList(s, list);
            ItemFactory.createItemWithList(i, list);
        }

        @Override
        public void clearRecord(String s) {
            WallpaperInfo wallpaperInfo = null;
            try {
                wallpaperInfo = WallpaperInfo.fromJson(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.debug("setWallpaper info == " + wallpaperInfo);
            if(wallpaperInfo != null) {
                WallpaperManager.getInstance().setCurrentWallpaper(wallpaperInfo, false);
            }

        }

        @Override
        public boolean getBoolean(String s, boolean defaultValue) {
            return Preferences.getDefault().getBoolean(s, defaultValue);
        }

        @Override
        public int getInt(String s, int defaultValue) {
            return Preferences.getDefault().getInt(s, defaultValue);
        }

        @Override
        public long getLong(String s, long defaultValue) {
            return Preferences.getDefault().getLong(s, defaultValue);
        }

        @Override
        public float getFloat(String s, float v) {
            return Preferences.getDefault().getFloat(s,v);
        }

        @Override
        public String getString(String s, String defaultValue) {
            return Preferences.getDefault().getString(s,defaultValue);
        }

        @Override
        public void putBoolean(String s, boolean value) {
            Preferences.getDefault().putBoolean(s, value);
        }

        @Override
        public void putInt(String s, int i) {
            Preferences.getDefault().putInt(s, i);
        }

        @Override
        public void putLong(String s, long l) {
            Preferences.getDefault().putLong(s,l);
        }

        @Override
        public void putFloat(String s, float v) {
            Preferences.getDefault().putFloat(s,v);
        }

        @Override
        public void putString(String s, String value) {
            Preferences.getDefault().putString(s,value);
        }

        @Override
        public List queryRecords(String[] s) {

            return ConfigManager.getList(s);

        }

        @Override
        public String joinKeys(String[] s) {
            return ConfigManager.getString(s);
        }
    };

    public static Intent createIntent() {
        Intent intent = new Intent(AppContextHolder.getContext(), DataSyncService.class);
        intent.setPackage(AppContextHolder.getContext().getPackageName());
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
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
        android.os.Process.killProcess(pid);
    }
}
