/*
 * Parses one forecast day: its condition, low and high temperatures in both scales, chance of
 * precipitation, and date. The condition comes from the icon, with the conditions text as a
 * fallback when the icon maps to UNKNOWN. Each reading that is missing or fails its RangeValidator
 * check becomes WeatherResponse.missingValue. Afterwards, low and high are checked as a pair in
 * each scale and cleared together.
 */
package com.tormerio.weather;

import org.json.JSONObject;

import com.tormerio.weather.WeatherResponse.WeatherCondition;

public class DailyForecast {
    protected WeatherCondition condition;
    protected String conditionsText;

    protected int lowTempC;
    protected int lowTempF;

    protected int highTempC;
    protected int highTempF;

    protected int precipChance;

    protected int month;
    protected int day;

    protected String weekday;

    public WeatherCondition getCondition() {
        return condition;
    }

    public int getLowTempC() {
        return lowTempC;
    }

    public int getLowTempF() {
        return lowTempF;
    }

    public int getHighTempC() {
        return highTempC;
    }

    public int getHighTempF() {
        return highTempF;
    }

    public String getWeekday() {
        return weekday;
    }

    public DailyForecast(JSONObject dayLevel) {
        condition = WeatherCondition.fromIcon(dayLevel.optString("icon"));
        conditionsText = dayLevel.optString("conditions");
        // fromText is used only when the icon gives UNKNOWN, so a recognised icon wins over the
        // text.
        if (condition == WeatherCondition.UNKNOWN){
            condition = WeatherCondition.fromText(conditionsText);
        }

        JSONObject low = dayLevel.optJSONObject("low");
        // Without a "low" or "high" object the temperatures are set to missingValue, and then
        // pass on to the pair check.
        if (low != null) {
            lowTempC = low.optInt("celsius", WeatherResponse.missingValue);
            if (!RangeValidator.isValidTempC(lowTempC)) {
                lowTempC = WeatherResponse.missingValue;
            }

            lowTempF = low.optInt("fahrenheit", WeatherResponse.missingValue);
            if (!RangeValidator.isValidTempF(lowTempF)) {
                lowTempF = WeatherResponse.missingValue;
            }
        } else {
            lowTempC = WeatherResponse.missingValue;
            lowTempF = WeatherResponse.missingValue;
        }

        JSONObject high = dayLevel.optJSONObject("high");
        if (high != null) {
            highTempC = high.optInt("celsius", WeatherResponse.missingValue);
            if (!RangeValidator.isValidTempC(highTempC)) {
                highTempC = WeatherResponse.missingValue;
            }

            highTempF = high.optInt("fahrenheit", WeatherResponse.missingValue);
            if (!RangeValidator.isValidTempF(highTempF)) {
                highTempF = WeatherResponse.missingValue;
            }
        } else {
            highTempC = WeatherResponse.missingValue;
            highTempF = WeatherResponse.missingValue;
        }

        // The pair checks run after the single-value checks, so a side may already be missingValue
        // when the pair is judged. Celsius and Fahrenheit are judged separately, so one scale can
        // be cleared while the other keeps its values.
        if (!RangeValidator.isValidTempPairC(lowTempC, highTempC)) {
            lowTempC = WeatherResponse.missingValue;
            highTempC = WeatherResponse.missingValue;
        }

        if (!RangeValidator.isValidTempPairF(lowTempF, highTempF)) {
            lowTempF = WeatherResponse.missingValue;
            highTempF = WeatherResponse.missingValue;
        }

        precipChance = dayLevel.optInt("pop", WeatherResponse.missingValue);
        // pop is read as an int and widened to double for the percent check. For example, 40 is
        // checked as 40.0.
        if (!RangeValidator.isValidPercent((double) precipChance)){
            precipChance = WeatherResponse.missingValue;
        }

        JSONObject dayData = dayLevel.optJSONObject("date");
        // Without a date object, month and day stay 0 and weekday stays null, unlike the
        // missingValue used elsewhere.
        if (dayData != null) {
            month = dayData.optInt("month", WeatherResponse.missingValue);
            day = dayData.optInt("day", WeatherResponse.missingValue);
            // The month and day are cleared together, so a partial date is never kept.
            if (!RangeValidator.isValidDate(month,day)){
                month = WeatherResponse.missingValue;
                day = WeatherResponse.missingValue;
            }
            weekday = dayData.optString("weekday");
        }
    }

    @Override
    public String toString() {
        return "Condition: " + condition
                + " desc: " + conditionsText
                + " lowTempC: " + lowTempC
                + " lowTempF: " + lowTempF;
    }
}
