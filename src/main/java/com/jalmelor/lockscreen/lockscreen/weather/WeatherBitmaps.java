package com.jalmelor.lockscreen.lockscreen.weather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.jalmelor.lockscreen.lockscreen.weather.animation.NightStarAnimation;
import com.jalmelor.lockscreen.lockscreen.weather.animation.OvercastAnimation;
import com.jalmelor.lockscreen.lockscreen.weather.animation.SnowAnimation;
import com.jalmelor.lockscreen.lockscreen.weather.animation.SunnyWeatherAnimation;
import com.jalmelor.lockscreen.lockscreen.weather.animation.WeatherAnimation;
import com.jalmelor.lockscreen.lockscreen.weather.animation.WindWeatherAnimation;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.weather.WeatherResponse;
import com.tormerio.weather.WeatherResponse.WeatherCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Weather icons, temperature text and background animations for a condition.
 */
public class WeatherBitmaps {
    private static final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    /**
     * Decodes a drawable of the app once and keeps it.
     */
    public static synchronized Bitmap getBitmap(int resId) {
        Bitmap bitmap = bitmaps.get(resId);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(), resId);
            bitmaps.put(resId, bitmap);
        }
        return bitmap;
    }

    public static int getConditionIconResId(WeatherCondition condition, boolean night) {
        switch (condition) {
            case SUNNY:
            case MOSTLY_SUNNY:
            case CLEAR:
            case FAIR:
            case HOT:
            case WARM:
                return night ? R.drawable.weather_icon_clear_night : R.drawable.weather_icon_sunny;
            case PARTLY_SUNNY:
            case PARTLY_CLOUDY:
            case MOSTLY_CLOUDY:
            case CLOUDY:
            case OVERCAST:
                return R.drawable.weather_icon_cloudy;
            case RAIN:
            case CHANCE_OF_RAIN:
            case RAIN_SHOWER:
            case DRIZZLE:
            case CHANCE_OF_DRIZZLE:
                return R.drawable.weather_icon_rain;
            case SNOW:
            case CHANCE_OF_SNOW:
            case SNOW_SHOWER:
            case FLURRIES:
            case CHANCE_OF_FLURRY:
            case SLEET:
            case CHANCE_OF_SLEET:
            case FROZEN_MIX:
            case CHANCE_OF_FROZEN_MIX:
            case ICY:
            case COLD:
            case RAIN_SNOW:
                return R.drawable.weather_icon_snow;
            case STORM:
            case CHANCE_OF_STORM:
            case THUNDERSTORM:
            case CHANCE_OF_THUNDERSTORM:
            case SCATTERED_THUNDERSTORM:
                return R.drawable.weather_icon_storm;
            case HAZY:
            case SMOKE:
            case FOG:
            case DUST:
            case MIST:
                return R.drawable.weather_icon_fog;
            case WINDY:
                return R.drawable.weather_icon_windy;
            default:
                return R.drawable.weather_icon_unknown;
        }
    }

    /**
     * Whether the given time of day is night (before sunrise or from sunset on) at the city.
     */
    public static boolean getVariant(CityData.ForecastConfig config, int hour, int minute) {
        int sunrise = config == null ? 6 : config.sunriseHour;
        int sunset = config == null ? 18 : config.sunsetHour;
        return hour < sunrise || hour >= sunset;
    }

    public static String formatTemperature(int temperature) {
        if (temperature == WeatherResponse.missingValue) {
            return "--";
        }
        return String.format(Locale.getDefault(), "%d°", temperature);
    }

    /**
     * The background animations of a city's current condition, by day or night.
     */
    public static List<WeatherAnimation> buildAnimations(CityData cityData, WeatherAnimView view) {
        List<WeatherAnimation> animations = new ArrayList<>();
        WeatherResponse weather = cityData.getWeather();
        if (weather == null || weather.getCurrentCondition() == null) {
            return animations;
        }
        Calendar now = Calendar.getInstance();
        boolean night = getVariant(new CityData.ForecastConfig(weather), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        int iconRes = getConditionIconResId(weather.getCurrentCondition().getCondition(), night);
        if (iconRes == R.drawable.weather_icon_sunny) {
            animations.add(new SunnyWeatherAnimation(view));
        } else if (iconRes == R.drawable.weather_icon_clear_night) {
            animations.add(new NightStarAnimation(view));
        } else if (iconRes == R.drawable.weather_icon_snow) {
            animations.add(new SnowAnimation(view));
        } else if (iconRes == R.drawable.weather_icon_windy) {
            animations.add(new WindWeatherAnimation(view));
        } else if (iconRes != R.drawable.weather_icon_unknown) {
            animations.add(new OvercastAnimation(view));
        }
        return animations;
    }
}
