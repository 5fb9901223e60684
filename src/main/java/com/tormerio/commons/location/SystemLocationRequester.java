/*
 * Listens to the platform network and GPS providers with one listener per enabled provider. The
 * first fix from either is forwarded to the callback, and then both listeners are unregistered.
 * start must run before stop, since stop uses the context that start stores. When both providers
 * are disabled, start reports "LBSOff" and registers nothing.
 */
package com.tormerio.commons.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.tormerio.commons.utils.Logger;

/**
 * Provides location using system API
 */
class SystemLocationRequester {

    private Context context;
    private float minDistanceMeters;

    private LocationListener networkListener;
    private LocationListener gpsListener;
    private GpsLocationListener callback;
    /**
     * Minimum time between updates, set in start.
     */
    private long minTimeMillis;

    /**
     * Fields are set before createListener runs because it reads the context, time and distance
     * from them.
     */
    void start(Context ctx, long millis, float distance, GpsLocationListener listener) {
        context = ctx;
        minDistanceMeters = distance;
        minTimeMillis = millis;
        callback = listener;
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!networkEnabled && !gpsEnabled) {
            listener.onLocationFailed("LBSOff");
            return ;
        }
        else{
            if (networkEnabled){
                networkListener = createListener(LocationManager.NETWORK_PROVIDER);
            }

            if (gpsEnabled){
                gpsListener = createListener(LocationManager.GPS_PROVIDER);
            }
        }
    }

    /**
     * Registers at once. With this requestLocationUpdates overload, updates arrive on the calling
     * thread's Looper, so start needs a Looper thread.
     */
    private LocationListener createListener(final String provider) {
        LocationListener locationListener = new LocationListener() {
                                                    // Whichever provider reports first wins. stop then
                                                    // unregisters both listeners and clears the
                                                    // callback, so a later report is not forwarded.
                                                    @Override
                                                    public void onLocationChanged(Location location) {
                                                        if (Logger.isDebugEnabled()) {
                                                            Logger.debug(provider + " " + (location == null ? "null" : location.toString()));
                                                        }
                                                        if (callback != null) {
                                                            callback.onLocationReceived(location);
                                                        }
                                                        stop();
                                                    }

                                                    // Provider state changes are not acted on; when no
                                                    // fix comes, LocationProvider's timeout reports the
                                                    // failure.
                                                    @Override
                                                    public void onProviderDisabled(String arg0) {

                                                    }

                                                    @Override
                                                    public void onProviderEnabled(String arg0) {

                                                    }

                                                    @Override
                                                    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

                                                    }
                                                };

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(provider, minTimeMillis, minDistanceMeters, locationListener);
        return locationListener;
    }

    /**
     * Each listener is removed and nulled, so a repeated call only clears the callback again.
     */
    void stop() {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
            networkListener = null;
        }

        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
            gpsListener = null;
        }
        callback = null;
    }
}
