/*
 * Hands a bound caller an ICustomizeInterface binder for reading and changing the lock screen's
 * theme, weather and enabled flag. Work that shows the lock screen or refreshes weather is posted
 * to a Handler on the main looper created in onCreate. Getters and settings calls run directly on
 * the binder thread that delivered the call. Themes cross the binder as JSON strings and are
 * converted through ThemeInfo.
 */
package com.jalmelor.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.commons.utils.Logger;

import org.json.JSONException;

public class CustomizeInterfaceService extends Service {
    /**
     * Set in onCreate, which the system runs before onBind hands out the binder, so the binder
     * methods can use it.
     */
    private Handler handler;

    private IBinder binder = new ICustomizeInterface.Stub(){

        @Override
        public void setTheme(String s) {
            // A JSON parse failure is only printed; themeInfo stays null and the whole call does
            // nothing.
            ThemeInfo themeInfo = null;
            try {
                themeInfo = ThemeInfo.fromJson(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(themeInfo != null) {
                ThemeManager.getInstance().switchTheme(themeInfo);
                // The theme switch happens at once. Showing the lock screen and clearing the
                // password-needed flag wait 500 ms and then run on the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LockScreenController.getInstance().show();
                        LockScreenSettings.setPasswordNeeded(false);
                    }
                }, 500);
            }
        }

        @Override
        public void addLocalTheme(String url) {
            Logger.info("local theme add " + url);
            ThemeManager.getInstance().addLocalTheme(url);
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
            Logger.info("bind info == " + info);
            return info;
        }

        @Override
        public void updateWeatherIfNeed() {
            // The refresh runs later on the main thread, so this call returns before the weather
            // is updated.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LockScreenManager.getInstance().updateWeatherIfNeed();
                    Logger.info("bind updateWeatherIfNeed");
                }
            });
        }

        @Override
        public String getWeatherTemp() {
            Logger.info("bind getWeatherTemp");
            return LockScreenManager.getInstance().getWeatherTemp();
        }

        @Override
        public String getWeatherText(int tag) {
            Logger.info("bind getWeatherText");
            return LockScreenManager.getInstance().getWeatherText(tag);
        }

        @Override
        public void enableLocker() {
            // Only ever turns the locker on; this interface has no call that turns it off.
            LockScreenSettings.setScreenLockerEnabled(true);
        }

        @Override
        public boolean isLockerEnable() {
            return LockScreenSettings.isScreenLockerEnabled();
        }
    };

    public CustomizeInterfaceService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("bind onCreate");
        handler = new Handler(getMainLooper());
    }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("bind onBind");
        return binder;
    }
}
