package com.tormerio.commons.location;

import android.location.Location;

/**
 * Receives the outcome of one device location request: a fix, or the reason there is none.
 */
public interface GpsLocationListener {
    void onLocationReceived(Location location);

    void onLocationFailed(String reason);
}
