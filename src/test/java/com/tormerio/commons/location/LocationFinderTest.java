package com.tormerio.commons.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServerRule.idleMainUntil;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final List<String> events = new ArrayList<>();
    private final List<Location> locations = new ArrayList<>();
    private final LocationFinder.LocationListener2 listener = new LocationFinder.LocationListener2() {
        @Override
        public void onResult(boolean success, LocationFinder finder) {
            events.add("result " + success);
            locations.add(finder.getLocation());
        }

        @Override
        public void onComplete(boolean success, LocationFinder finder) {
            events.add("complete " + success);
        }
    };

    private Application app;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(String provider, double latitude, double longitude, long ageMillis) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis() - ageMillis);
        return location;
    }

    private void disableDeviceProviders() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            locationManager.setProviderEnabled(provider, false);
        }
    }

    @Test
    public void deviceRequestReportsTheFixThenItsCity() throws Exception {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationFinder finder = new LocationFinder(app);
        finder.request(LocationFinder.RequestType.DEVICE, listener);

        locationManager.simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.68, 139.65, 0));
        idleMainUntil(() -> events.size() == 2);

        assertEquals("result true", events.get(0));
        assertEquals(35.68, locations.get(0).getLatitude(), 1e-6);
        assertEquals(35.68f, Preferences.getDefault().getFloat("LastAppDeviceLocationLatitude", 0), 1e-4);
        // The address comes from the geocode server that the config names: the nearest city.
        assertEquals("complete true", events.get(1));
        assertEquals("Tokyo", finder.getCity());
        assertEquals("JP", finder.getCountryCode());
    }

    @Test
    public void ipRequestReportsTheServersLocation() throws Exception {
        new LocationFinder(app).request(LocationFinder.RequestType.IP, listener);

        idleMainUntil(() -> !events.isEmpty());

        assertEquals("result true", events.get(0));
        assertEquals(48.8566, locations.get(0).getLatitude(), 1e-6);
        assertEquals(2.3522, locations.get(0).getLongitude(), 1e-6);
        assertEquals("IP_Location", locations.get(0).getProvider());
    }

    @Test
    public void deviceTimeoutFallsBackToTheNewestRecentLastKnownFix() throws Exception {
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 1, 1, 60 * 60 * 1000));
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 2, 2, 60 * 1000));
        new LocationFinder(app).request(LocationFinder.RequestType.DEVICE, listener);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertEquals("result true", events.get(0));
        assertEquals(2, locations.get(0).getLatitude(), 1e-6);
    }

    @Test
    public void deviceOffFallsBackToTheLastAppLocation() throws Exception {
        disableDeviceProviders();
        Preferences.getDefault().putString("LastAppDeviceLocationProvider", "gps");
        Preferences.getDefault().putFloat("LastAppDeviceLocationLatitude", 51.5f);
        Preferences.getDefault().putFloat("LastAppDeviceLocationLongitude", -0.12f);
        new LocationFinder(app).request(LocationFinder.RequestType.DEVICE, listener);

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("result true", events.get(0));
        assertEquals(51.5, locations.get(0).getLatitude(), 1e-4);
    }

    @Test
    public void deviceAndIpFailuresReportFailure() throws Exception {
        disableDeviceProviders();
        StubServer.stop();
        LocationFinder finder = new LocationFinder(app);
        finder.request(LocationFinder.RequestType.DEVICE, listener);
        shadowOf(Looper.getMainLooper()).idle();
        finder.request(LocationFinder.RequestType.IP, listener);
        idleMainUntil(() -> events.size() == 4);

        assertEquals(List.of("result false", "complete false", "result false", "complete false"), events);
        assertNull(locations.get(1));
    }
}
