package com.jalmelor.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jalmelor.lockscreen.lockscreen.weather.CityData;
import com.jalmelor.lockscreen.lockscreen.weather.UnitPreference;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDataProvider;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.EventBundle;
import com.tormerio.weather.CurrentWeather;
import com.tormerio.weather.WeatherResponse;

import java.util.Calendar;

/**
 * The lock screen's current weather, taken from the local city that the weather page stores in
 * WeatherDataProvider. Theme weather badges ask for it with WEATHER_REQUEST; it answers, and
 * tells them of every change of the stored weather or of the temperature unit, with WEATHER_CHANGE.
 */
public class WeatherManager {
    public static final String ACTION_WEATHER_REQUEST = "com.jalmelor.lockscreen.WEATHER_REQUEST";
    public static final String ACTION_WEATHER_CHANGE = "com.jalmelor.lockscreen.WEATHER_CHANGE";

    private static WeatherManager instance;

    private final Context context;
    private CityData localCity;

    /**
     * Starts the manager with the app; called once as the app starts (LockScreenManager.init).
     */
    public static synchronized void init(Context context) {
        instance = new WeatherManager(context);
    }

    public static synchronized WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager(AppContextHolder.getContext());
        }
        return instance;
    }

    private WeatherManager(Context context) {
        this.context = context;
        BroadcastReceiver requestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendWeatherChange();
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_WEATHER_REQUEST);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(requestReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(requestReceiver, filter);
        }
        context.getContentResolver().registerContentObserver(WeatherDataProvider.contentUri, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        refresh();
                    }
                });
        NotificationCenter.addObserver("weather.display.unit.changed", new NotificationObserver() {
            @Override
            public void onReceive(String name, EventBundle bundle) {
                sendWeatherChange();
            }
        });
        localCity = loadLocalCity();
    }

    /**
     * Reads the stored local city again and sends its weather.
     */
    public void refresh() {
        localCity = loadLocalCity();
        sendWeatherChange();
    }

    private CityData loadLocalCity() {
        Cursor cursor = context.getContentResolver().query(WeatherDataProvider.contentUri,
                new String[]{"_id", "queryId", "displayName", "weather", "lastQueryTime", "needsUpdate", "isLocal"},
                "isLocal=?", new String[]{"1"}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new CityData(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Sends the temperature in the chosen unit and the condition's icon; nothing is sent while
     * no weather is stored.
     */
    private void sendWeatherChange() {
        WeatherResponse weather = localCity == null ? null : localCity.getWeather();
        if (weather == null || weather.getCurrentCondition() == null) {
            return;
        }
        CurrentWeather current = weather.getCurrentCondition();
        boolean fahrenheit = UnitPreference.isFahrenheit();
        Calendar now = Calendar.getInstance();
        boolean night = WeatherBitmaps.getVariant(new CityData.ForecastConfig(weather),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        int iconId = WeatherBitmaps.getConditionIconResId(current.getCondition(), night);
        // WeatherView looks the icon up as the drawable "weather_" + name.
        String iconName = context.getResources().getResourceEntryName(iconId).substring("weather_".length());

        Intent intent = new Intent(ACTION_WEATHER_CHANGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("temperature_int", fahrenheit ? current.getFahrenheit() : current.getCelsius());
        intent.putExtra("temperature_format", fahrenheit ? "%d°F" : "%d°C");
        intent.putExtra("weather_icon_name", iconName);
        intent.putExtra("weather_icon_id", iconId);
        context.sendBroadcast(intent);
    }
}
