/*
 * Parses a weather query JSON result into location, time zone, current conditions and lists of
 * daily and hourly forecasts. The constructor walks the JSON top-down: it aborts on an error
 * object, builds CurrentWeather from the whole document, then descends through forecast,
 * simpleforecast and forecastday for daily entries before reading hourly_forecast. Each hourly
 * entry is built by HourlyForecast, which relies on the nested WeatherCondition enum to turn an
 * icon or text into a condition. When post-processing is enabled, the first hourly forecast is
 * handed to the current conditions through applyObservation. The WindDirection enum converts
 * between abbreviated and spelled-out compass names.
 */
package com.tormerio.weather;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取天气使用的网络查询结果封装类
 */
public final class WeatherResponse {

    /** 用于标志数据无效 */
    public static int missingValue = -999;

    /**
     * Thrown by the constructor when the response carries an error object; its message is that
     * error's description.
     */
    public static class ResponseException extends Exception {
        public ResponseException(String detail) {
            super(detail);
        }
    }

    /**
     * Condition categories, reached either directly from text or through an icon name that is
     * translated to text first.
     */
    public enum WeatherCondition {
        UNKNOWN,
        // SUNNY
        SUNNY,
        MOSTLY_SUNNY,
        PARTLY_SUNNY,
        // CLOUD
        CLOUDY,
        MOSTLY_CLOUDY,
        PARTLY_CLOUDY,
        // RAIN
        RAIN,
        CHANCE_OF_RAIN,
        RAIN_SHOWER,
        // SNOW
        SNOW,
        CHANCE_OF_SNOW,
        SNOW_SHOWER,
        // STORM
        STORM,
        CHANCE_OF_STORM,
        THUNDERSTORM,
        CHANCE_OF_THUNDERSTORM,
        SCATTERED_THUNDERSTORM,
        // FLURRIES
        FLURRIES,
        CHANCE_OF_FLURRY,
        // SLEET
        SLEET,
        CHANCE_OF_SLEET,
        // DRIZZLE
        DRIZZLE,
        CHANCE_OF_DRIZZLE,
        // FROZEN_MIX
        FROZEN_MIX,
        CHANCE_OF_FROZEN_MIX,
        // HAZY
        HAZY,
        SMOKE,
        // OTHERS
        FOG,
        DUST,
        ICY,
        MIST,
        FAIR,
        CLEAR,
        WINDY,
        HOT,
        WARM,
        COLD,
        RAIN_SNOW,
        OVERCAST;

        /**
         * Keyed by exact, case-sensitive display text, so "partly cloudy" would not match "Partly
         * Cloudy".
         */
        static HashMap<String, WeatherCondition> textToCondition;
        /**
         * Maps icon names to keys of textToCondition. Some enum values, such as SMOKE, have no
         * icon entry and can be reached only from text.
         */
        static HashMap<String, String> iconToText;

        static {
            // Both maps are filled in static blocks that run when the enum class initializes, so
            // they are populated before any fromIcon or fromText call.
            textToCondition = new HashMap<>();
            textToCondition.put("Unknown", UNKNOWN);

            textToCondition.put("Sunny", SUNNY);
            textToCondition.put("Mostly Sunny", MOSTLY_SUNNY);
            textToCondition.put("Partly Sunny", PARTLY_SUNNY);

            textToCondition.put("Cloudy", CLOUDY);
            textToCondition.put("Mostly Cloudy", MOSTLY_CLOUDY);
            textToCondition.put("Partly Cloudy", PARTLY_CLOUDY);

            textToCondition.put("Rain", RAIN);
            textToCondition.put("Chance Of Rain", CHANCE_OF_RAIN);
            textToCondition.put("Rain Shower", RAIN_SHOWER);

            textToCondition.put("Snow", SNOW);
            textToCondition.put("Chance Of Snow", CHANCE_OF_SNOW);
            textToCondition.put("Snow Shower", SNOW_SHOWER);

            textToCondition.put("Storm", STORM);
            textToCondition.put("Chance Of Storm", CHANCE_OF_STORM);

            textToCondition.put("Thunderstorm", THUNDERSTORM);
            textToCondition.put("Chance Of Thunderstorm", CHANCE_OF_THUNDERSTORM);
            textToCondition.put("Scattered Thunderstorm", SCATTERED_THUNDERSTORM);

            textToCondition.put("Flurries", FLURRIES);
            textToCondition.put("Chance Of Flurries", CHANCE_OF_FLURRY);

            textToCondition.put("Sleet", SLEET);
            textToCondition.put("Chance Of Sleet", CHANCE_OF_SLEET);

            textToCondition.put("Drizzle", DRIZZLE);
            textToCondition.put("Chance Of Drizzle", CHANCE_OF_DRIZZLE);

            textToCondition.put("Frozen Mix", FROZEN_MIX);
            textToCondition.put("Chance Of Frozen Mix", CHANCE_OF_FROZEN_MIX);

            textToCondition.put("Hazy", HAZY);
            textToCondition.put("Smoke", SMOKE);

            textToCondition.put("Fog", FOG);
            textToCondition.put("Dust", DUST);
            textToCondition.put("Icy", ICY);
            textToCondition.put("Mist", MIST);
            textToCondition.put("Fair", FAIR);
            textToCondition.put("Clear", CLEAR);
            textToCondition.put("Windy", WINDY);
            textToCondition.put("Hot", HOT);
            textToCondition.put("Warm", WARM);
            textToCondition.put("Cold", COLD);
            textToCondition.put("Rain Snow", RAIN_SNOW);
            textToCondition.put("Overcast", OVERCAST);
        }

        static {
            iconToText = new HashMap<>();

            iconToText.put("chanceflurries", "Chance Of Flurries");
            iconToText.put("chancerain", "Chance Of Rain");
            iconToText.put("chancesleet", "Chance Of Sleet");
            iconToText.put("chancesnow", "Chance Of Snow");
            iconToText.put("chancetstorms", "Chance Of Thunderstorm");
            iconToText.put("clear", "Clear");
            iconToText.put("cloudy", "Cloudy");
            iconToText.put("flurries", "Flurries");
            iconToText.put("fog", "Fog");
            iconToText.put("hazy", "Hazy");
            iconToText.put("mostlycloudy", "Mostly Cloudy");
            iconToText.put("mostlysunny", "Mostly Sunny");
            iconToText.put("partlycloudy", "Partly Cloudy");
            iconToText.put("partlysunny", "Partly Sunny");
            iconToText.put("rain", "Rain");
            iconToText.put("sleet", "Sleet");
            iconToText.put("snow", "Snow");
            iconToText.put("sunny", "Sunny");
            iconToText.put("tstorms", "Thunderstorm");
            iconToText.put("unknown", "Unknown");
        }

        /**
         * Two-step lookup: "chanceflurries" gives "Chance Of Flurries", which fromText turns into
         * CHANCE_OF_FLURRY. For a null or unlisted icon the HashMap returns null, which
         * TextUtils.isEmpty treats as empty, so the result is UNKNOWN.
         */
        static WeatherCondition fromIcon(String icon) {
            String condition = iconToText.get(icon);
            if (TextUtils.isEmpty(condition))
                return UNKNOWN;
            return fromText(condition);
        }

        /**
         * Never returns null: any text not in the table, including null, yields UNKNOWN.
         */
        static WeatherCondition fromText(String text) {
            WeatherCondition result = textToCondition.get(text);
            if (result == null)
                return UNKNOWN;
            return result;
        }
    }

    /**
     * Sixteen compass points; parsing accepts either abbreviations or spelled-out names.
     */
    public enum WindDirection {
        N, E, S, W, NE, SE, NW, SW, NNE, ENE, SSE, ESE, NNW, WNW, SSW, WSW;

        /**
         * Holds both forms for every direction; for example, "NNE" and "North-northeast" both map
         * to NNE.
         */
        static Map<String, WindDirection> directionByName;
        static HashMap<WindDirection, String> nameByDirection;

        static {
            directionByName = new HashMap<>(16);
            directionByName.put("N", N);
            directionByName.put("E", E);
            directionByName.put("S", S);
            directionByName.put("W", W);
            directionByName.put("NE", NE);
            directionByName.put("SE", SE);
            directionByName.put("NW", NW);
            directionByName.put("SW", SW);
            directionByName.put("NNE", NNE);
            directionByName.put("ENE", ENE);
            directionByName.put("SSE", SSE);
            directionByName.put("ESE", ESE);
            directionByName.put("NNW", NNW);
            directionByName.put("WNW", WNW);
            directionByName.put("SSW", SSW);
            directionByName.put("WSW", WSW);
            directionByName.put("North", N);
            directionByName.put("East", E);
            directionByName.put("South", S);
            directionByName.put("West", W);
            directionByName.put("Northeast", NE);
            directionByName.put("Southeast", SE);
            directionByName.put("Northwest", NW);
            directionByName.put("Southwest", SW);
            directionByName.put("North-northeast", NNE);
            directionByName.put("East-northeast", ENE);
            directionByName.put("South-southeast", SSE);
            directionByName.put("East-southeast", ESE);
            directionByName.put("North-northwest", NNW);
            directionByName.put("West-northwest", WNW);
            directionByName.put("South-southwest", SSW);
            directionByName.put("West-southwest", WSW);

            nameByDirection = new HashMap<>(16);
            nameByDirection.put(N, "North");
            nameByDirection.put(E, "East");
            nameByDirection.put(S, "South");
            nameByDirection.put(W, "West");
            nameByDirection.put(NE, "Northeast");
            nameByDirection.put(SE, "Southeast");
            nameByDirection.put(NW, "Northwest");
            nameByDirection.put(SW, "Southwest");
            nameByDirection.put(NNE, "North-northeast");
            nameByDirection.put(ENE, "East-northeast");
            nameByDirection.put(SSE, "South-southeast");
            nameByDirection.put(ESE, "East-southeast");
            nameByDirection.put(NNW, "North-northwest");
            nameByDirection.put(WNW, "West-northwest");
            nameByDirection.put(SSW, "South-southwest");
            nameByDirection.put(WSW, "West-southwest");
        }

        /**
         * Unlike the WeatherCondition lookups there is no fallback: an unknown, lower-case or null
         * name returns null.
         */
        public static WindDirection fromString(String dir) {
            return directionByName.get(dir);
        }

        /**
         * Always returns the spelled-out form, so "NE" read by fromString comes back as
         * "Northeast".
         */
        public String getDisplayName() {
            return nameByDirection.get(this);
        }
    }

    private static final String TAG = "i";
    private static final String LOG_TAG = TAG + ".ResponseParse";

    /**
     * Kept as received so that getRawData can reproduce the full response.
     */
    private JSONObject rawJson;
    private String location;
    private String timeZone;
    private CurrentWeather currentCondition;
    private List<DailyForecast> dailyForecasts;
    private List<HourlyForecast> hourlyForecasts;

    public WeatherResponse(JSONObject data) throws ResponseException {
        // Both lists are created before any early return, so the getters yield empty lists rather
        // than null even when parsing stops.
        dailyForecasts = new ArrayList<>(10);
        hourlyForecasts = new ArrayList<>(24);

        rawJson = data;
        // A null input leaves location, timeZone and currentCondition null, so callers must check
        // getCurrentCondition before use.
        if (data == null) {
            Logger.d(LOG_TAG, "Data is null, query may have failed");
            return;
        }

        JSONObject response = data.optJSONObject("response");
        if (response != null) {
            // An error object under response aborts construction with a ResponseException instead
            // of returning a partly filled object.
            JSONObject error = response.optJSONObject("error");
            if (error != null) {
                throw new ResponseException(error.optString("description"));
            }
        }

        JSONObject locationInfo = data.optJSONObject("location");
        if (locationInfo != null) {
            // Only the "l" and "tz_long" fields are read; without a location object both stay
            // null.
            location = locationInfo.optString("l");
            timeZone = locationInfo.optString("tz_long");
        }

        // Built from the whole document rather than a sub-object, and before the forecast checks,
        // so current conditions exist even when no forecast does.
        currentCondition = new CurrentWeather(data);

        // Each missing level among forecast, simpleforecast and forecastday returns early, which
        // also skips the hourly parsing and the post-processing below.
        JSONObject forecast = data.optJSONObject("forecast");
        if (forecast == null) {
            Logger.d(LOG_TAG, "No forecast found in weather query response");
            return;
        }

        JSONObject simpleforecast = forecast.optJSONObject("simpleforecast");
        if (simpleforecast == null) {
            Logger.d(LOG_TAG, "No simpleforecast found under forecast object");
            return;
        }

        JSONArray dailyForecastDays = simpleforecast.optJSONArray("forecastday");
        if (dailyForecastDays == null) {
            Logger.d(LOG_TAG, "No forecastday found under simpleforecast object");
            return;
        }

        int size = dailyForecastDays.length();
        Logger.i(LOG_TAG, "Daily forecast contains " + size + " items");
        // Entries are added in array order, one DailyForecast per element.
        for (int i = 0; i < size; i++) {
            dailyForecasts.add(new DailyForecast(dailyForecastDays.optJSONObject(i)));
        }

        // Read from the top level of the document rather than from the forecast object, but
        // reached only once daily forecasts were found.
        JSONArray hourlyForecastHours = data.optJSONArray("hourly_forecast");
        if (hourlyForecastHours != null) {
            // Order is preserved, so index 0 is the first hourly entry the service returned.
            for (int i = 0; i < hourlyForecastHours.length(); i++) {
                hourlyForecasts.add(new HourlyForecast(hourlyForecastHours.optJSONObject(i)));
            }
        } else {
            Logger.d(LOG_TAG, "No forecastday found under simpleforecast object");
        }

        // Post-processing is gated by the libWeather ResultPostProcessingEnabled configuration
        // flag and needs at least one hourly entry.
        if (ConfigManager.getBoolean(true, "libWeather", "ResultPostProcessingEnabled")) {
            if (!hourlyForecasts.isEmpty()) {
                // bit 1: temperature replaced, bit 2: condition replaced
                final int fixedItemCount = currentCondition.applyObservation(hourlyForecasts.get(0));
                // The returned value is tested bit by bit, so a result of 3 logs both messages and
                // 0 logs neither.
                if ((fixedItemCount & 1) != 0)
                    Logger.d(TAG, "Temperature inconsistency detected, use most recent hourly forecast temperature as current temperature");
                if ((fixedItemCount & 2) != 0)
                    Logger.d(TAG, "Unknown Current condition, use most recent hourly forecast condition as current condition");
            }
        }
    }

    public String getLocation() {
        return location;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public CurrentWeather getCurrentCondition() {
        return currentCondition;
    }

    public List<DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return hourlyForecasts;
    }

    /**
     * Returns the empty string when construction was given null, and never returns null itself.
     */
    public String getRawData() {
        if (rawJson != null)
            return rawJson.toString();
        else
            return "";
    }

    @Override
    public String toString() {
        // Relies on the element classes' toString, so hourly items show condition, description and
        // both temperatures.
        return "Current condition: " + this.currentCondition +
            ", daily forecasts: " + this.dailyForecasts +
            ", hourly forecasts: " + this.hourlyForecasts;
    }
}
