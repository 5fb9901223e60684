/*
 * Parses one city entry from an auto-complete result into its key, name, country code and
 * coordinates. A missing string field becomes empty and is logged as a warning. A missing
 * coordinate falls back to DEFAULT_VALUE. toString formats the coordinates in the device locale.
 */
package com.tormerio.weather;

import java.util.Locale;

import org.json.JSONObject;

import com.tormerio.commons.utils.Logger;

public class CityInfo {
    /**
     * Public and not final, so it can be reassigned at any time, and later parses use the new
     * value.
     */
    public static int DEFAULT_VALUE = -999;

    private String locationKey;
    private String cityName;
    private String countryCode;
    private double latitude, longitude;

    public String getLocationKey() {
        return locationKey;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * temp must not be null, because the first optString call dereferences it.
     */
    public CityInfo(JSONObject temp) {
        locationKey = temp.optString("l");
        if (locationKey.isEmpty()) {
            Logger.warn("Weather.ResponseParse", "No l found in auto-complete city info");
        }

        cityName = temp.optString("name");
        if (cityName.isEmpty()) {
            Logger.warn("Weather.ResponseParse", "No city name found in auto-complete city info");
        }

        countryCode = temp.optString("c");
        if (countryCode.isEmpty()) {
            Logger.warn("Weather.ResponseParse", "No country code found in auto-complete city info");
        }

        latitude = temp.optDouble("lat", DEFAULT_VALUE);
        longitude = temp.optDouble("lon", DEFAULT_VALUE);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s: %s at (%.4f, %.4f)", cityName, locationKey, latitude, longitude);
    }
}
