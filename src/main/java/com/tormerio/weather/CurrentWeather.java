/*
 * Parses the current conditions, sun times, humidity, city and epoch times from a weather query
 * object. Each reading that is absent or fails its RangeValidator check becomes
 * WeatherResponse.missingValue. If current_observation is missing, the constructor returns at once
 * and every field keeps its Java default. applyObservation later reconciles the observed
 * temperature and condition with an HourlyForecast, and the getters expose the result.
 */
package com.tormerio.weather;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;
import com.tormerio.weather.WeatherResponse.WeatherCondition;
import com.tormerio.weather.WeatherResponse.WindDirection;

public class CurrentWeather {
    private String description;
    private WeatherCondition condition;
    private int fahrenheit;
    private int celsius;
    private String windDirText;
    private WindDirection windDirection;
    private double windKph;
    private double windMph;
    private double visibilityKm;
    private double visibilityMi;
    private int sunriseHour;
    private int sunriseMinute;
    private int sunsetHour;
    private int sunsetMinute;
    private int feelsLikeF;
    private int feelsLikeC;
    private double humidity;
    private String city;
    private Date localTime;
    private Date observationTime;

    public WeatherCondition getCondition() {
        return condition;
    }

    public String getDescription() {
        return description;
    }

    public int getCelsius() {
        return celsius;
    }

    public int getFahrenheit() {
        return fahrenheit;
    }

    public WindDirection getWindDirection() {
        return windDirection;
    }

    public double getWindKph() {
        return windKph;
    }

    public double getWindMph() {
        return windMph;
    }

    public double getVisibilityKm() {
        return visibilityKm;
    }

    public double getVisibilityMi() {
        return visibilityMi;
    }

    public double getHumidity() {
        return humidity;
    }

    public int getSunriseHour() {
        return sunriseHour;
    }

    public int getSunriseMinute() {
        return sunriseMinute;
    }

    public int getSunsetHour() {
        return sunsetHour;
    }

    public int getSunsetMinute() {
        return sunsetMinute;
    }

    public String getCity() {
        return city;
    }

    public CurrentWeather(JSONObject timeJson) {
        JSONObject currData = timeJson.optJSONObject("current_observation");
        if (currData == null) {
            Logger.warn("Weather.ResponseParse", "No current_observation found in weather query response");
            return;
        }

        description = currData.optString("weather");
        condition = WeatherCondition.fromIcon(currData.optString("icon"));

        // Every numeric reading follows one pattern: a missing key gives missingValue, and an
        // out-of-range value is also replaced by missingValue, so callers test a single sentinel.
        fahrenheit = currData.optInt("temp_f", WeatherResponse.missingValue);
        if (!RangeValidator.isValidTempF(fahrenheit)) {
            fahrenheit = WeatherResponse.missingValue;
        }

        celsius = currData.optInt("temp_c", WeatherResponse.missingValue);
        if (!RangeValidator.isValidTempC(celsius)) {
            celsius = WeatherResponse.missingValue;
        }

        windDirText = currData.optString("wind_dir");
        windDirection = WindDirection.fromString(windDirText);

        windKph = currData.optDouble("wind_kph", WeatherResponse.missingValue);
        // The km/h value goes through the km/h check and the mph value through the speed check,
        // each against the parsed direction.
        if (!RangeValidator.isValidWindKphForDirection(windKph, windDirection)) {
            windKph = WeatherResponse.missingValue;
        }

        windMph = currData.optDouble("wind_mph", WeatherResponse.missingValue);
        if (!RangeValidator.isValidWindSpeedForDirection(windMph, windDirection)) {
            windMph = WeatherResponse.missingValue;
        }

        visibilityKm = currData.optDouble("visibility_km", WeatherResponse.missingValue);
        visibilityMi = currData.optDouble("visibility_mi", WeatherResponse.missingValue);

        // Both visibility values go through the wind speed check, so they share its range.
        if (!RangeValidator.isValidWindSpeed(visibilityKm)) {
            visibilityKm = WeatherResponse.missingValue;
        }

        if (!RangeValidator.isValidWindSpeed(visibilityMi)) {
            visibilityMi = WeatherResponse.missingValue;
        }

        JSONObject sunPhase = timeJson.optJSONObject("sun_phase");

        // Without sun_phase, or without its sunrise or sunset object, those hour and minute fields
        // stay 0 rather than missingValue.
        if (sunPhase != null) {
            JSONObject sunrise = sunPhase.optJSONObject("sunrise");
            if (sunrise != null) {
                sunriseHour = sunrise.optInt("hour", WeatherResponse.missingValue);
                sunriseMinute = sunrise.optInt("minute", WeatherResponse.missingValue);
                // Sunrise is checked as 12-hour time and sunset as 24-hour time. A failing pair is
                // cleared as a whole, so hour and minute never disagree.
                if (!RangeValidator.isValidTime12(sunriseHour,sunriseMinute)){
                    sunriseHour = WeatherResponse.missingValue;
                    sunriseMinute = WeatherResponse.missingValue;
                }
            }

            JSONObject sunset = sunPhase.optJSONObject("sunset");
            if (sunset != null){
                sunsetHour = sunset.optInt("hour", WeatherResponse.missingValue);
                sunsetMinute = sunset.optInt("minute", WeatherResponse.missingValue);
                if (!RangeValidator.isValidTime24(sunsetHour,sunsetMinute)){
                    sunsetHour = WeatherResponse.missingValue;
                    sunsetMinute = WeatherResponse.missingValue;
                }
            }
        }


        feelsLikeF = currData.optInt("feelslike_f",WeatherResponse.missingValue);
        if (!RangeValidator.isValidTempF(feelsLikeF)){
            feelsLikeF = WeatherResponse.missingValue;
        }

        feelsLikeC = currData.optInt("feelslike_c",WeatherResponse.missingValue);
        if (!RangeValidator.isValidTempC(feelsLikeC)){
            feelsLikeC = WeatherResponse.missingValue;
        }

        CharSequence humidityStr = currData.optString("relative_humidity");
        // Removes every percent sign, so "65%" becomes "65" and then parses to 65.0.
        humidityStr = TextUtils.replace(humidityStr, new String[]{"%"}, new String[]{""});

        try {
            // Text that is empty after stripping gives missingValue, and non-numeric text ends in
            // the catch with the same result.
            humidity = TextUtils.isEmpty(humidityStr) ? WeatherResponse.missingValue : Double.parseDouble(humidityStr.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            humidity = WeatherResponse.missingValue;
        }
        if (!RangeValidator.isValidPercent(humidity)){
            humidity = WeatherResponse.missingValue;
        }

        JSONObject location = currData.optJSONObject("display_location");
        if (location != null) {
            city = location.optString("city");
        }
        // Epoch values are seconds, possibly fractional: they are multiplied by 1000 and truncated
        // to milliseconds. A missing key gives 0, the start of the epoch.
        localTime = new Date((long) (currData.optDouble("local_epoch", 0) * 1000));
        observationTime = new Date((long) (currData.optDouble("observation_epoch", 0) * 1000));
    }

    // Returns a set of bit flags indicating whether the weather response has been updated:
    // 1 = temperature taken from the forecast, 2 = condition taken from the forecast
    int applyObservation(HourlyForecast fc) {
        int updated = 0;

        // fc must not be null. The threshold is in degrees Celsius and defaults to 3 when the
        // config key is absent.
        float temperatureForecastThreshold = ConfigManager.getFloat(3f, new String[]{"libWeather", "TemperatureConsistencyThreshold"});

        // Example: observed 20 and forecast 24 differ by 4, which is more than 3, so both scales
        // take the forecast values and bit 1 is set. If the condition were also UNKNOWN, the
        // return value would be 3.
        if (Math.abs(fc.getTempC() - getCelsius()) > temperatureForecastThreshold) {
            celsius = fc.getTempC();
            fahrenheit = fc.getTempF();
            updated |= 1;
        }
        if (condition == WeatherCondition.UNKNOWN) {
            condition = fc.getCondition();
            updated |= 2;
        }

        return updated;
    }

    @Override
    public String toString() {
        return
                "Condition: " + condition
                        + " desc: " + description
                        + " celsius: " + celsius;
    }
}
