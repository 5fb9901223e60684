package com.jalmelor.lockscreen.lockscreen.weather;

import com.tormerio.commons.utils.Preferences;

/**
 * The weather display units chosen in the weather settings: Celsius unless Fahrenheit is set,
 * metric distances unless English ones are set.
 */
public class UnitPreference {
    private static final String PREF_KEY_FAHRENHEIT = "pref_key_weather_unit_fahrenheit";
    private static final String PREF_KEY_METRIC = "pref_key_weather_unit_metric";

    public static boolean isFahrenheit() {
        return Preferences.getDefault().getBoolean(PREF_KEY_FAHRENHEIT, false);
    }

    public static boolean isCelsius() {
        return !isFahrenheit();
    }

    public static void setFahrenheit(boolean fahrenheit) {
        Preferences.getDefault().putBoolean(PREF_KEY_FAHRENHEIT, fahrenheit);
    }

    public static boolean isMetric() {
        return Preferences.getDefault().getBoolean(PREF_KEY_METRIC, true);
    }

    public static void setMetric(boolean metric) {
        Preferences.getDefault().putBoolean(PREF_KEY_METRIC, metric);
    }
}
