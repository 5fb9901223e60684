/*
 * Builds one hourly forecast entry from a JSON object. It reads the condition, description,
 * Celsius and Fahrenheit temperatures, precipitation chance and hour. Each numeric value that
 * falls outside its RangeValidator bounds is replaced with WeatherResponse.missingValue.
 */
package com.tormerio.weather;

import static com.tormerio.weather.WeatherResponse.missingValue;

import com.tormerio.weather.WeatherResponse.WeatherCondition;

import org.json.JSONObject;

/**
 * 网络天气查询结果中每小时数据的封装类
 */
public class HourlyForecast {
    /**
     * Resolved from the icon first, then from the description text, and left as UNKNOWN if neither
     * matches.
     */
    protected WeatherCondition condition;
    protected String description;
    protected int tempC;
    protected int tempF;
    protected int precipitationChance;
    protected int hour;

    public WeatherCondition getCondition() {
        return condition;
    }

    public int getTempC() {
        return tempC;
    }

    public int getTempF() {
        return tempF;
    }

    public int getHour() {
        return hour;
    }

    public HourlyForecast(JSONObject data) {
        // An icon such as "tstorms" maps through its text "Thunderstorm" to THUNDERSTORM. An icon
        // absent from the table yields UNKNOWN, which triggers the text fallback below.
        condition = WeatherCondition.fromIcon(data.optString("icon"));
        description = data.optString("condition");
        if (condition == WeatherCondition.UNKNOWN)
            condition = WeatherCondition.fromText(description);

        // If "temp" is absent, tempC and tempF are set to missingValue. Values
        // present but outside the plausible range become missingValue.
        JSONObject temp = data.optJSONObject("temp");
        if (temp != null) {
            tempC = temp.optInt("metric", missingValue);
            if (!RangeValidator.isValidTempC(tempC))
                tempC = missingValue;
            tempF = temp.optInt("english", missingValue);
            if (!RangeValidator.isValidTempF(tempF))
                tempF = missingValue;
        } else {
            tempC = missingValue;
            tempF = missingValue;
        }

        // A missing "pop" defaults to missingValue, which also fails the 0 to 100 check and so
        // stays missing. A value of 120 is replaced the same way.
        precipitationChance = data.optInt("pop", missingValue);
        if (!RangeValidator.isValidPercent(precipitationChance))
            precipitationChance = missingValue;

        JSONObject fctTime = data.optJSONObject("FCTTIME");
        if (fctTime != null) {
            // Accepted only in 0 to 23, so an hour of 24 becomes missingValue.
            hour = fctTime.optInt("hour", missingValue);
            if (!RangeValidator.isValidHour(hour))
                hour = missingValue;
        }
    }

    @Override
    public String toString() {
        return "Condition: " + condition + " desc: " + description + " tempC: " + tempC + " tempF: " + tempF;
    }

}
