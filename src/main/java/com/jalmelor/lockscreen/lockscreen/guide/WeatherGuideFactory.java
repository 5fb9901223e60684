/*
 * Turns the hourly forecast into a bad-weather guide. buildWeatherGuide scans up to the first
 * twelve hourly forecasts from LockScreenManager and stops at the first condition that
 * isBadWeather accepts. It fills a WeatherGuide with the condition's string resource, the forecast
 * hour and its day of month, a tip, an icon and a tip icon, the current temperature and a city
 * text. It returns null when the list is null or none of those forecasts is bad. The three lookup
 * methods map the description string id to other resource ids, and each falls back to
 * R.string.unknown.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.LockScreenManager;
import com.screen.lock.theme.wallpaper.R;

import java.util.Calendar;
import java.util.List;

public class WeatherGuideFactory {

    public static WeatherGuide buildWeatherGuide() {
        List<com.tormerio.weather.HourlyForecast> hourlyForecasts = LockScreenManager.getInstance().getHourlyForecasts();
        if (hourlyForecasts != null) {
            int listSize = hourlyForecasts.size();
            // Bounded by both the list size and twelve, so short lists are handled and later hours
            // are ignored. For example, a 24-entry list with snow only at index 15 gives null.
            for (int i = 0; i < listSize && i < 12; i++) {
                com.tormerio.weather.HourlyForecast hourlyForecast = hourlyForecasts.get(i);
                if (isBadWeather(hourlyForecast.getCondition())) {
                    WeatherGuide weatherGuide = new WeatherGuide();
                    weatherGuide.descriptionRes = LockScreenManager.getInstance().getConditionTextRes(hourlyForecast.getCondition());
                    weatherGuide.typeRes = weatherGuide.descriptionRes;
                    weatherGuide.hour = hourlyForecast.getHour();
                    // A forecast hour earlier than the current hour is taken as tomorrow. For
                    // example, at 22:00 a forecast for hour 3 gets the day of month 24 hours from
                    // now, while hour 22 or 23 gets today's.
                    boolean isToday = weatherGuide.hour >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    Calendar calendar2 = Calendar.getInstance();
                    // 1000 * 60 * 60 * 24 is 86400000, which fits in an int before it is added to
                    // the long time.
                    calendar2.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + 1000 * 60 * 60 * 24);
                    weatherGuide.dayOfMonth = (isToday ? Calendar.getInstance() : calendar2).get(Calendar.DAY_OF_MONTH);
                    weatherGuide.tipRes = getWeatherTip(weatherGuide.descriptionRes);
                    weatherGuide.iconRes = getWeatherIcon(weatherGuide.descriptionRes);
                    weatherGuide.tipIconRes = getWeatherTipIcon(weatherGuide.descriptionRes);
                    // The temperature is the current reading, not the reading for the forecast
                    // hour.
                    weatherGuide.temperature = LockScreenManager.getInstance().getCurrentTemperature();
                    weatherGuide.city = LockScreenManager.getInstance().getWeatherText(1);
                    return weatherGuide;
                }
            }
        }
        return null;
    }

    /**
     * A null condition counts as not bad. Storm, snow, flurries, sleet, thunderstorm and the
     * reduced-visibility conditions count as bad, including the chance-of variants listed. Every
     * other condition falls to the default.
     */
    private static boolean isBadWeather(com.tormerio.weather.WeatherResponse.WeatherCondition weatherCondtion) {
        if (weatherCondtion == null) {
            return false;
        }
        switch (weatherCondtion) {
            case STORM:
            case CHANCE_OF_STORM:
            case SNOW:
            case CHANCE_OF_SNOW:
            case FLURRIES:
            case CHANCE_OF_FLURRY:
            case SLEET:
            case RAIN_SNOW:
            case CHANCE_OF_SLEET:
            case HAZY:
            case SMOKE:
            case FOG:
            case MIST:
            case DUST:
            case THUNDERSTORM:
            case CHANCE_OF_THUNDERSTORM:
            case SCATTERED_THUNDERSTORM:
                return true;
            default:
                return false;
        }
    }

    /**
     * Keys on the description string id from getConditionTextRes. Only six ids have a tip. Any
     * other description, even for a condition that isBadWeather accepts, yields R.string.unknown.
     */
    private static int getWeatherTip(int weatherDescription) {
        int tip;
        switch (weatherDescription) {
            case R.string.hazy:
                tip = R.string.weather_tip_hazy;
                break;
            case R.string.storm:
                tip = R.string.weather_tip_storm;
                break;
            case R.string.sleet:
                tip = R.string.weather_tip_sleet;
                break;
            case R.string.snow:
                tip = R.string.weather_tip_snow;
                break;
            case R.string.thunderstorm:
                tip = R.string.weather_tip_thunderstorm;
                break;
            case R.string.dust:
                tip = R.string.weather_tip_dust;
                break;
            default:
                tip = R.string.unknown;
                break;
        }
        return tip;
    }

    /**
     * Uses the same six keys as getWeatherTip, and any other id yields the same R.string.unknown
     * default.
     */
    private static int getWeatherIcon(int weatherDescription) {
        int cardOutsideIconRes;
        switch (weatherDescription) {
            case R.string.hazy:
                cardOutsideIconRes = R.drawable.notification_badweather_hazy;
                break;
            case R.string.storm:
                cardOutsideIconRes = R.drawable.notification_badweather_storm;
                break;
            case R.string.sleet:
                cardOutsideIconRes = R.drawable.notification_badweather_sleet;
                break;
            case R.string.snow:
                cardOutsideIconRes = R.drawable.notification_badweather_snow;
                break;
            case R.string.thunderstorm:
                cardOutsideIconRes = R.drawable.notification_badweather_thunderstorm;
                break;
            case R.string.dust:
                cardOutsideIconRes = R.drawable.notification_badweather_dust;
                break;
            default:
                cardOutsideIconRes = R.string.unknown;
                break;
        }
        return cardOutsideIconRes;
    }

    /**
     * Storm, sleet and snow share one tip drawable, while hazy, thunderstorm and dust each have
     * their own. Other ids yield R.string.unknown.
     */
    private static int getWeatherTipIcon(int weatherDescription) {
        int cardInsideIconRes;
        switch (weatherDescription) {
            case R.string.hazy:
                cardInsideIconRes = R.drawable.notification_badweather_tip_hazy;
                break;
            case R.string.storm:
            case R.string.sleet:
            case R.string.snow:
                cardInsideIconRes = R.drawable.notification_badweather_tip_storm_snow_sleet;
                break;
            case R.string.thunderstorm:
                cardInsideIconRes = R.drawable.notification_badweather_tip_thunderstorm;
                break;
            case R.string.dust:
                cardInsideIconRes = R.drawable.notification_badweather_tip_dust;
                break;
            default:
                cardInsideIconRes = R.string.unknown;
                break;
        }
        return cardInsideIconRes;
    }
}
