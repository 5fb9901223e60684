/*
 * Delivers device locations to a GpsLocationListener. It uses the fused location API when Play
 * services was available at construction and SystemLocationRequester otherwise. requestLocation
 * stores the listener in callback, starts updates on the chosen path and arms a DelayedTask
 * timeout. Fixes from both paths reach onLocationChanged, which cancels the timeout and forwards
 * them; the timeout reports failure and calls stop. stop unregisters everything and clears
 * callback, apiClient and the requester, and startFusedUpdates rebuilds the client. The static
 * getLastKnownLocation separately picks the freshest recent cached fix.
 */
package com.tormerio.commons.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;

import java.text.SimpleDateFormat;

/**
 * Simple wrapper for the fused location API and SystemLocationRequester, automatically decides which one to use.
 */
public class LocationProvider implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private Context context;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private boolean gmsAvailable;
    private SystemLocationRequester systemRequester;
    private GpsLocationListener callback;
    /**
     * In milliseconds; requestLocation arms a timeout only when this is positive, so setTimeout(0)
     * disables it.
     */
    private int timeoutMillis = 30 * 1000;
    private  DelayedTask timeoutTask;
    private DelayedTask settleTask;

    private Handler handler;

    /**
     * In metres and shared by all instances; it is the fused smallest displacement and the system
     * minimum distance.
     */
    private static float minDistance = 100;


    /**
     * The request and client are built only when Play services is available, and the client stays
     * unconnected until startFusedUpdates. The check also sets gmsAvailable, which requestLocation
     * reads. The no-argument Handler binds to the calling thread's Looper.
     */
    public LocationProvider(Context context) {
        this.context = context;
        handler = new Handler();
        if (isGooglePlayAvailable()) {
            locationRequest = LocationRequest.create();
            // Asks for updates about every 5 seconds and accepts them as often as every second.
            locationRequest.setInterval(5000L);
            locationRequest.setFastestInterval(1000L);
            locationRequest.setPriority(100);
            locationRequest.setSmallestDisplacement(minDistance);
            apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        }
    }

    public void setTimeout(int time){
        timeoutMillis = time;
    }

    /**
     * Also stores the answer in gmsAvailable; any exception from the check counts as unavailable.
     */
    public boolean isGooglePlayAvailable() {
        try {
            gmsAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            gmsAvailable = false;
        }

        return gmsAvailable;
    }

    /**
     * 检测所有位置来源，找到满足条件的最新的位置
     */
    public static Location getLastKnownLocation() {

        // Keeps the newest fix from the enabled GPS, network and passive providers that is newer
        // than the expiry and not dated in the future. The expiry comes from config and defaults
        // to 30 minutes when missing or not positive. With 1800 s, a fix must be newer than now
        // minus 1,800,000 ms. A SecurityException counts as no fix. On equal times the earlier
        // provider in that order is kept. Returns null when nothing qualifies.
        LocationManager locationManager = (LocationManager) AppContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE);

        int expireSec = ConfigManager.getInteger(-1, "libCommons", "LocationManager", "LastKnownLocationExpireTime");
        expireSec = expireSec <= 0 ? 30 * 60 : expireSec;

        Location bestLocation = null;

        long bestTime = System.currentTimeMillis() - expireSec * 1000;

        for (String providerName : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {

            if (locationManager.isProviderEnabled(providerName)) {

                Location location = null;

                try {
                    location = locationManager.getLastKnownLocation(providerName);
                } catch (SecurityException e) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(e.toString());
                    }
                }

                if (Logger.isEnabled()) {
                    if (location != null) {
                        Logger.debug("Last location time : " + new SimpleDateFormat("HH:mm:ss").format(location.getTime()));
                    }
                }

                if (location != null && location.getTime() <= System.currentTimeMillis()) {
                    if (location.getTime() > bestTime) {
                        bestTime = location.getTime();
                        bestLocation = location;
                    }
                }
            }
        }

        return bestLocation;
    }

    /**
     * 请求位置信息。
     */
    public void requestLocation(GpsLocationListener listener) {

        // Replaces the stored listener, so fixes and failures from an earlier request now go to
        // this one. On the system path the old requester is stopped first so its listeners are
        // unregistered before new ones are added.
        callback = listener;

        if (gmsAvailable) {
            startFusedUpdates();
        } else {
            if (systemRequester != null) {
                systemRequester.stop();
            }
            systemRequester = new SystemLocationRequester();
            systemRequester.start(context, 1000L, minDistance, new GpsLocationListener() {
                @Override
                public void onLocationReceived(Location location) {
                    onLocationChanged(location);
                }

                @Override
                public void onLocationFailed(String reason) {
                    // Reads the field rather than listener, so it reports to whichever listener is
                    // current and stays silent after stop clears it.
                    if (callback != null) {
                        callback.onLocationFailed(reason);
                    }
                }
            });
        }

        //if no result within timeoutMillis, call back failure and stop
        if (timeoutTask != null) {
            // Cancels an earlier request's timer so it cannot fire against this request.
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutMillis > 0) {
            timeoutTask = DelayedTask.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onLocationFailed("Location Time out");
                    }
                    // After a timeout everything is torn down, including the API client; a later
                    // request builds a new one.
                    stop();
                }
            }, timeoutMillis);
        }

    }

    /**
     * Fused updates are removed before disconnecting, and only while the client is connected.
     * Clearing callback here means results that arrive after stop are not forwarded.
     */
    public void stop() {
        if ((null != apiClient) && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, LocationProvider.this);
            apiClient.disconnect();
        }

        callback = null;
        // Cleared even when it was not connected; later fused requests build a new client.
        apiClient = null;

        if (systemRequester != null) {
            systemRequester.stop();
            systemRequester = null;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (settleTask != null) {
            settleTask.cancel();
        }

    }

    /**
     * apiClient is null after stop and is rebuilt here. locationRequest is set only when Play
     * services was available in the constructor, so it gates the rebuild. Any earlier settle poll
     * is cancelled first.
     */
    private void startFusedUpdates() {
        if (settleTask != null) {
            settleTask.cancel();
        }
        if (apiClient == null && locationRequest != null) {
            apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        }
        // Null when Play services is unavailable; nothing is requested then and only
        // the timeout reports back.
        if (apiClient == null) {
            return;
        }

        if (!apiClient.isConnected()) {
            apiClient.connect();
        }

        // polls until the client is connected, then requests updates once
        settleTask = DelayedTask.runRepeating(100, new Runnable() {
            @Override
            public void run() {
                // Waits for the next tick while the client is not yet connected or has been
                // cleared by stop.
                if ((null == apiClient)||(!apiClient.isConnected())) {
                    return;
                }
                // Cancelled before requesting so updates are requested once per startFusedUpdates
                // call.
                settleTask.cancel();
                try{
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, LocationProvider.this);
                }catch (SecurityException e){
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(e.toString());
                    }
                    if (callback != null) {
                        callback.onLocationFailed("SecurityException");
                    }
                }
            }
        }, 100);

    }

    /**
     * A connection is detected by the settle poll in startFusedUpdates, so nothing is done here.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Maps the error code to text for the listener; codes not listed become "Unknown error". The
     * timeout stays armed, so the listener may later also get "Location Time out".
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        String errorDescription;
        switch (connectionResult.getErrorCode()) {
            case ConnectionResult.SUCCESS:
                errorDescription = "Success";
                break;
            case ConnectionResult.SERVICE_MISSING:
                errorDescription = "Service missing";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:

                errorDescription = "Service version update required";
                break;
            case ConnectionResult.SERVICE_DISABLED:

                errorDescription = "Service disabled";
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:

                errorDescription = "Sign in required";
                break;
            case ConnectionResult.INVALID_ACCOUNT:

                errorDescription = "Invalid account";
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:

                errorDescription = "Resolution required";
                break;
            case ConnectionResult.NETWORK_ERROR:

                errorDescription = "Network error";
                break;
            case ConnectionResult.INTERNAL_ERROR:

                errorDescription = "Internal error";
                break;
            case 9:

                errorDescription = "Service invalid";
                break;
            case ConnectionResult.DEVELOPER_ERROR:

                errorDescription = "Developer error";
                break;
            case 11:

                errorDescription = "License check failed";
                break;
            default:

                errorDescription = "Unknown error";
                break;
        }

        if (callback != null) {
            callback.onLocationFailed(errorDescription);
        }
    }

    /**
     * Both the fused and the system path end here. The first fix cancels the timeout, and later
     * fused updates are still forwarded until stop.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (callback != null) {
            callback.onLocationReceived(location);
        }
    }

}
