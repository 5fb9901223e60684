package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tormerio.weather.CurrentWeather;
import com.tormerio.weather.WeatherResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of WeatherDataProvider's city table. The local (located) city sorts first, then cities
 * in the order they were added; two rows are equal when they have the same id.
 */
public class CityData implements Comparable<CityData> {
    private long id = -1;
    private String queryId;
    private String displayName;
    private String weatherData;
    private long lastQueryTime = -1;
    private boolean needsUpdate;
    private boolean isLocal;
    private WeatherResponse weather;

    /**
     * Reads the columns the cursor's projection holds; the others keep their defaults.
     */
    public CityData(Cursor cursor) {
        int index = cursor.getColumnIndex("_id");
        if (index >= 0) id = cursor.getLong(index);
        index = cursor.getColumnIndex("queryId");
        if (index >= 0) queryId = cursor.getString(index);
        index = cursor.getColumnIndex("displayName");
        if (index >= 0) displayName = cursor.getString(index);
        index = cursor.getColumnIndex("weather");
        if (index >= 0) weatherData = cursor.getString(index);
        index = cursor.getColumnIndex("lastQueryTime");
        if (index >= 0) lastQueryTime = cursor.getLong(index);
        index = cursor.getColumnIndex("needsUpdate");
        if (index >= 0) needsUpdate = cursor.getInt(index) != 0;
        index = cursor.getColumnIndex("isLocal");
        if (index >= 0) isLocal = cursor.getInt(index) != 0;
    }

    /**
     * A city freshly queried now: its query id is the response's location key and its name the
     * city the response names.
     */
    public CityData(WeatherResponse response, boolean isLocal) {
        this.weather = response;
        this.weatherData = response.getRawData();
        this.queryId = response.getLocation();
        if (response.getCurrentCondition() != null) {
            this.displayName = response.getCurrentCondition().getCity();
        }
        this.lastQueryTime = System.currentTimeMillis();
        this.isLocal = isLocal;
    }

    public long getId() {
        return id;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getLastQueryTime() {
        return lastQueryTime;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * The stored weather, or null when the row has none or it does not parse.
     */
    public WeatherResponse getWeather() {
        if (weather == null && !TextUtils.isEmpty(weatherData)) {
            try {
                weather = new WeatherResponse(new JSONObject(weatherData));
            } catch (JSONException | WeatherResponse.ResponseException e) {
                e.printStackTrace();
            }
        }
        return weather;
    }

    /**
     * Fills a missing name from the stored weather; a row with neither a query id nor weather
     * can be neither shown nor queried and gives null.
     */
    public CityData normalize() {
        if (TextUtils.isEmpty(queryId) && getWeather() == null) {
            return null;
        }
        if (TextUtils.isEmpty(displayName) && getWeather() != null && getWeather().getCurrentCondition() != null) {
            displayName = getWeather().getCurrentCondition().getCity();
        }
        return this;
    }

    /**
     * The row's values without its id; empty texts are left out so an update keeps the stored
     * ones.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(queryId)) values.put("queryId", queryId);
        if (!TextUtils.isEmpty(displayName)) values.put("displayName", displayName);
        if (!TextUtils.isEmpty(weatherData)) values.put("weather", weatherData);
        values.put("lastQueryTime", lastQueryTime);
        values.put("needsUpdate", needsUpdate ? 1 : 0);
        values.put("isLocal", isLocal ? 1 : 0);
        return values;
    }

    @Override
    public int compareTo(CityData other) {
        if (isLocal != other.isLocal) {
            return isLocal ? -1 : 1;
        }
        return Long.compare(id, other.id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CityData && ((CityData) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Sunrise and sunset of the city, which tell day icons from night ones.
     */
    public static class ForecastConfig {
        int sunriseHour = 6;
        int sunsetHour = 18;

        public ForecastConfig(WeatherResponse response) {
            CurrentWeather current = response == null ? null : response.getCurrentCondition();
            if (current != null && current.getSunriseHour() > 0 && current.getSunriseHour() < current.getSunsetHour()
                    && current.getSunsetHour() < 24) {
                sunriseHour = current.getSunriseHour();
                sunsetHour = current.getSunsetHour();
            }
        }
    }
}
