/*
 * Holds the keyword of an auto-complete query and the CityInfo objects parsed from the "RESULTS"
 * array of the data object. The no-argument constructor gives an empty query and an empty list.
 * The parsing constructor logs a warning and keeps an empty list when data or RESULTS is missing.
 * In every case cities is non-null.
 */
package com.tormerio.weather;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tormerio.commons.utils.Logger;

/**
 * Cities returned by the server for an auto-complete query string.
 */

public class CitySearchResult {
    protected String locationQuery;
    protected List<CityInfo> cities;

    public CitySearchResult() {
        locationQuery = "";
        cities = new ArrayList<>();
    }

    public CitySearchResult(String locationQuery, JSONObject dataObj) {
        this.locationQuery = locationQuery;
        cities = new ArrayList<>();
        if (dataObj == null) {
            Logger.warn("Weather.ResponseParse", "Data is null, query may have failed");
            return;
        }
        final JSONArray results = dataObj.optJSONArray("RESULTS");
        if (results == null){
            Logger.warn("Weather.ResponseParse", "No RESULTS found in auto-complete response");
            return;
        }
        final int length = results.length();
        Logger.info("Weather.ResponseParse", "Auto-complete response contains " + length + " items");
        // Elements are parsed in order, so list positions match the server array.
        for (int i = 0; i < length; i++) {
            final JSONObject temp = results.optJSONObject(i);
            cities.add(new CityInfo(temp));
        }
    }

    public String getLocationQuery() {
        return locationQuery;
    }

    public List<CityInfo> getCities() {
        // Returns the internal list itself, so a caller's changes alter this result.
        return cities;
    }


    @Override
    public String toString() {
        return "" + cities;
    }
}
