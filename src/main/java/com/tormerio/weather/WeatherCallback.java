/*
 * Receives a weather query outcome; response is null whenever success is false.
 */
package com.tormerio.weather;

public interface WeatherCallback {
    void onResult(boolean success, WeatherResponse response);
}
