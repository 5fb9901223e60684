/*
 * Static range checks that reject implausible weather values before they are stored; each returns
 * true only for inputs inside its fixed bounds.
 */
package com.tormerio.weather;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 参数验证类
 */
public class RangeValidator {
    public static boolean isValidTempC(int t) {
        return -93 <= t && t <= 68;
    }

    /**
     * Rejects only a pair where both ends are valid and min exceeds max. (30, 20) fails, while
     * (-999, 20) passes because an invalid end is tolerated.
     */
    public static boolean isValidTempPairC(int min, int max) {
        return min <= max || !isValidTempC(min) || !isValidTempC(max);
    }

    public static boolean isValidTempF(int t) {
        return -136 <= t && t <= 154;
    }

    public static boolean isValidTempPairF(int min, int max) {
        return min <= max || !isValidTempF(min) || !isValidTempF(max);
    }

    @SuppressLint("DefaultLocale")
    public static boolean isValidDate(int month, int day) {
        // Checked in a leap year, so that February 29 is a valid forecast date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        simpleDateFormat.setLenient(false);
        // Non-lenient parsing makes month 2, day 30 throw and return false instead of rolling over
        // into March.
        String comp = String.format("2000/%d/%d", month, day);
        try {
            simpleDateFormat.parse(comp);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isValidWindSpeed(double wind) {
        return wind >= 0 && wind <= 200;
    }

    public static boolean isValidWindSpeedForDirection(double speed, WeatherResponse.WindDirection direction) {
        // True for no direction with zero speed, or for any speed in (0, 253] whatever the
        // direction. A nonzero speed with a null direction passes, and zero speed with a direction
        // fails.
        return direction == null && speed == 0 || speed > 0 && speed <= 253;
    }

    public static boolean isValidWindKphForDirection(double kph, WeatherResponse.WindDirection direction) {
        return direction == null && kph == 0 || kph > 0 && kph <= 408;
    }

    public static boolean isValidPercent(double p) {
        return p >= 0 && p <= 100;
    }

    public static boolean isValidHour(int hour) {
        return hour >= 0 && hour < 24;
    }

    public static boolean isValidTime12(int r, int min) {
        return r >= 0 && r < 12 && min >= 0 && min < 60;
    }

    public static boolean isValidTime24(int r, int min) {
        // Accepts only hours 12 to 23 in the first argument, complementing isValidTime12, which
        // takes 0 to 11.
        return 12 <= r && r < 24 && min >= 0 && min < 60;
    }
}
