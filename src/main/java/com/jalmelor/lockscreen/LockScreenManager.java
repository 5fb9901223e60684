package com.jalmelor.lockscreen;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDataProvider;
import com.jalmelor.lockscreen.lockscreen.weather.UnitPreference;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.commons.utils.Logger;
import com.tormerio.weather.CurrentWeather;
import com.tormerio.weather.HourlyForecast;
import com.tormerio.weather.WeatherCallback;
import com.tormerio.weather.WeatherRequest;
import com.tormerio.weather.WeatherResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The lock screen's state and its weather: the weather of the first city stored in WeatherDataProvider (the
 * located one first), refreshed when older than the refresh interval. It starts WeatherManager, which tells
 * theme views of the weather.
 */
public class LockScreenManager {
    private static final String TAG = "LockScreenManager";
    private static final long REFRESH_INTERVAL = 30 * 60 * 1000;
    private static final String[] PROJECTION = {"_id", "queryId", "weather", "lastQueryTime"};

    private static LockScreenManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeatherResponse weather;
    private long cityId = -1;
    private String queryId;
    private long lastQueryTime = -1;
    private boolean requesting;

    private final ContentObserver cityObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            loadWeather();
        }
    };

    private LockScreenManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Called once as the app starts. */
    public static synchronized void init(Context context) {
        instance = new LockScreenManager(context);
        instance.loadWeather();
        instance.context.getContentResolver().registerContentObserver(WeatherDataProvider.contentUri, true,
                instance.cityObserver);
        WeatherManager.init(instance.context);
    }

    public static LockScreenManager getInstance() {
        return instance;
    }

    public void release() {
        context.getContentResolver().unregisterContentObserver(cityObserver);
    }

    /** The lock window is showing. */
    public boolean isActive() {
        return LockScreenController.getInstance() != null && LockScreenController.getInstance().isShowing();
    }

    public boolean isLocked() {
        return LockScreenController.getInstance() != null && LockScreenController.getInstance().isLocked();
    }

    public void onLockScreenShown() {
        updateWeatherIfNeed();
    }

    private void loadWeather() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(WeatherDataProvider.contentUri, PROJECTION, null, null,
                    "isLocal DESC, _id ASC");
            if (cursor != null && cursor.moveToFirst()) {
                cityId = cursor.getLong(0);
                queryId = cursor.getString(1);
                lastQueryTime = cursor.getLong(3);
                String raw = cursor.getString(2);
                weather = raw == null || raw.isEmpty() ? null : new WeatherResponse(new JSONObject(raw));
            } else {
                cityId = -1;
                weather = null;
            }
        } catch (JSONException | WeatherResponse.ResponseException | RuntimeException e) {
            Logger.warn(TAG, "weather not read: " + e);
            weather = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Fetches the first city's weather again when it is older than the refresh interval. */
    public void updateWeatherIfNeed() {
        if (requesting || cityId < 0 || queryId == null
                || (lastQueryTime > 0 && System.currentTimeMillis() - lastQueryTime < REFRESH_INTERVAL)) {
            return;
        }
        requesting = true;
        final long id = cityId;
        new WeatherRequest(queryId, new WeatherCallback() {
            @Override
            public void onResult(boolean success, final WeatherResponse response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requesting = false;
                        if (response != null) {
                            ContentValues values = new ContentValues();
                            values.put("weather", response.getRawData());
                            values.put("lastQueryTime", System.currentTimeMillis());
                            values.put("needsUpdate", 0);
                            context.getContentResolver().update(WeatherDataProvider.contentUri, values, "_id=?",
                                    new String[]{String.valueOf(id)});
                        }
                    }
                });
            }
        }).fetch();
    }

    private CurrentWeather current() {
        return weather == null ? null : weather.getCurrentCondition();
    }

    /** The current temperature in the unit the user chose, WeatherResponse.missingValue when unknown. */
    public int getCurrentTemperature() {
        CurrentWeather current = current();
        if (current == null) {
            return WeatherResponse.missingValue;
        }
        return UnitPreference.isFahrenheit() ? current.getFahrenheit() : current.getCelsius();
    }

    /** For example "23°", or "" when unknown. */
    public String getWeatherTemp() {
        int temperature = getCurrentTemperature();
        return temperature == WeatherResponse.missingValue ? "" : temperature + "°";
    }

    /** 0: the condition's description, 1: the city; "" when unknown. */
    public String getWeatherText(int index) {
        CurrentWeather current = current();
        if (current == null) {
            return "";
        }
        String text = index == 0 ? current.getDescription() : index == 1 ? current.getCity() : null;
        return text == null ? "" : text;
    }

    /** The current condition's ordinal in WeatherCondition, UNKNOWN's when unknown. */
    public int getWeatherCode() {
        CurrentWeather current = current();
        return current == null || current.getCondition() == null
                ? WeatherResponse.WeatherCondition.UNKNOWN.ordinal() : current.getCondition().ordinal();
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return weather == null ? Collections.<HourlyForecast>emptyList() : weather.getHourlyForecasts();
    }

    /** The name of a bad-weather condition; R.string.unknown for the others. */
    public int getConditionTextRes(WeatherResponse.WeatherCondition condition) {
        if (condition == null) {
            return R.string.unknown;
        }
        switch (condition) {
            case STORM:
            case CHANCE_OF_STORM:
                return R.string.storm;
            case SNOW:
            case CHANCE_OF_SNOW:
            case FLURRIES:
            case CHANCE_OF_FLURRY:
                return R.string.snow;
            case SLEET:
            case RAIN_SNOW:
            case CHANCE_OF_SLEET:
                return R.string.sleet;
            case HAZY:
            case SMOKE:
            case FOG:
            case MIST:
                return R.string.hazy;
            case DUST:
                return R.string.dust;
            case THUNDERSTORM:
            case CHANCE_OF_THUNDERSTORM:
            case SCATTERED_THUNDERSTORM:
                return R.string.thunderstorm;
            default:
                return R.string.unknown;
        }
    }
}
