/*
 * Callback for a city search; response is null whenever success is false.
 */
package com.tormerio.weather;

public interface CitySearchCallback {
    void onResult(boolean success, CitySearchResult response);
}
