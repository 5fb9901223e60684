package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServerRule.idleMainUntil;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.CustomizeInterfaceService;
import com.jalmelor.lockscreen.ICustomizeInterface;
import com.jalmelor.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.lockscreen.guide.WeatherGuide;
import com.jalmelor.lockscreen.lockscreen.guide.WeatherGuideFactory;
import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.lockscreen.LockScreenTest;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.lockscreen.view.WeatherFrame;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import server.StubServer;
import server.StubServerRule;

/**
 * The weather page of the lock screen, with the server stand-in answering the location and weather requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private Application app;
    private ServiceController<LockService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        LockScreenSettings.setScreenLockerEnabled(true);
        // The controller is process-wide: it would keep an earlier test's application and its location service.
        ReflectionHelpers.setStaticField(LockScreenController.class, "instance", null);
        LockScreenController.init(app);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void showLockScreen() {
        service = Robolectric.buildService(LockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private String storedCities() {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = app.getContentResolver().query(WeatherDataProvider.contentUri,
                new String[]{"displayName", "isLocal", "weather"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append(cursor.getInt(1) == 1 ? "*" : "")
                        .append(cursor.getString(2) == null ? "?" : "").append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void withoutPermissionTheIpLocationsCityIsStoredAndShown() throws Exception {
        showLockScreen();
        idleMainUntil(() -> LockScreenTest.find(WeatherDetailPage.class) != null);

        assertEquals("Paris*;", storedCities());
        WeatherFrame frame = LockScreenTest.find(WeatherFrame.class);
        assertEquals("Paris", ((TextView) frame.findViewById(R.id.weather_toolbar_title)).getText().toString());
        WeatherDetailPage page = LockScreenTest.find(WeatherDetailPage.class);
        assertEquals("Partly Cloudy", ((TextView) page.findViewById(R.id.detail_page_description)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.detail_page_temperature)).getText().toString().startsWith("1"));
        assertEquals(6, ((HourlyForecastIcons) page.findViewById(R.id.detail_page_hourly_icons)).getmData().size());
        assertTrue(((ViewGroup) page.findViewById(R.id.detail_page_daily_list)).getChildCount() > 0);

        LockScreenWindow window = LockScreenTest.find(LockScreenWindow.class);
        window.setCurrentPage(2, false);
        frame.findViewById(R.id.action_bar_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(LockScreenController.getInstance().isShowing());
    }

    private static long insertCity(Context context, String queryId, String name, String weather, long lastQueryTime) {
        ContentValues values = new ContentValues();
        values.put("queryId", queryId);
        values.put("displayName", name);
        values.put("weather", weather);
        values.put("lastQueryTime", lastQueryTime);
        values.put("needsUpdate", weather == null ? 1 : 0);
        return ContentUris.parseId(context.getContentResolver().insert(WeatherDataProvider.contentUri, values));
    }

    @Test
    public void screenOnFetchesTheAddedCityByItsQueryIdAndRefreshesOnlyStaleOnes() throws Exception {
        String old = "{\"current_observation\":{\"weather\":\"Old\",\"temp_c\":1,\"temp_f\":34}}";
        insertCity(app, "/q/GB/London", "London", null, -1);
        insertCity(app, "/q/JP/Tokyo", "Tokyo", old, System.currentTimeMillis() - 4 * 3600 * 1000L);
        insertCity(app, "/q/AU/Sydney", "Sydney", old, System.currentTimeMillis() - 3600 * 1000L);
        showLockScreen();
        idleMainUntil(() -> ((ViewPager) LockScreenTest.find(WeatherFrame.class).findViewById(R.id.weather_city_pager)).getAdapter().getCount() == 4);
        ViewGroup indicator = LockScreenTest.find(WeatherFrame.class).findViewById(R.id.weather_toolbar_page_indicator);
        assertEquals(4, indicator.getChildCount());
        assertEquals(255, ((ImageView) indicator.getChildAt(0).findViewById(R.id.active)).getImageAlpha());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));

        idleMainUntil(() -> weatherOf("London").contains("Rain") && weatherOf("Tokyo").contains("Clear"));
        assertTrue(weatherOf("Sydney").contains("Old"));
    }

    @Test
    public void theRetryButtonOnTheFailurePageOfAnAddedCityFetchesIt() throws Exception {
        insertCity(app, "/q/GB/London", "London", null, -1);
        StubServer.stop();
        showLockScreen();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ViewPager pager = (ViewPager) LockScreenTest.find(WeatherFrame.class).findViewById(R.id.weather_city_pager);
        idleMainUntil(() -> pager.findViewById(R.id.weather_city_refresh_btn) != null);
        StubServer.start();

        pager.findViewById(R.id.weather_city_refresh_btn).performClick();

        idleMainUntil(() -> weatherOf("London").contains("Rain"));
    }

    private String weatherOf(String city) {
        try (Cursor cursor = app.getContentResolver().query(WeatherDataProvider.contentUri, new String[]{"weather"},
                "displayName=?", new String[]{city}, null)) {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        }
    }

    @Test
    public void withPermissionTheDeviceLocationsBadWeatherGivesTheExtremeWeatherCard() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        showLockScreen();
        Location newYork = new Location(LocationManager.GPS_PROVIDER);
        newYork.setLatitude(40.7);
        newYork.setLongitude(-74.0);
        newYork.setTime(System.currentTimeMillis());
        idleMainUntil(() -> {
            locations.simulateLocation(newYork);
            return storedCities().equals("New York*;");
        });

        shadowOf(Looper.getMainLooper()).idle();
        WeatherGuide card = WeatherGuideFactory.buildWeatherGuide();
        assertNotNull(card);
        assertEquals(R.string.snow, card.typeRes);
        assertEquals(R.string.weather_tip_snow, card.tipRes);
        assertEquals("New York", card.city);
        assertEquals(ZonedDateTime.now(ZoneId.of("America/New_York")).plusHours(1).getHour(), card.hour);
    }

    @Test
    public void customizeInterfaceReadsTheStoredWeatherInTheChosenUnit() throws Exception {
        showLockScreen();
        idleMainUntil(() -> storedCities().equals("Paris*;"));
        UnitPreference.setFahrenheit(true);

        ICustomizeInterface binder = (ICustomizeInterface) Robolectric.buildService(CustomizeInterfaceService.class)
                .create().get().onBind(new Intent());
        assertEquals("Partly Cloudy", binder.getWeatherText(0));
        assertEquals("Paris", binder.getWeatherText(1));
        assertEquals(LockScreenManager.getInstance().getHourlyForecasts().size(), 6);
        assertTrue(binder.getWeatherTemp().matches("[5-9][0-9]°"));
    }

    @Test
    public void aCityRemovedInTheWeatherSettingsLeavesTheWeatherPage() throws Exception {
        insertCity(app, "/q/GB/London", "London", null, -1);
        showLockScreen();
        ViewPager pager = (ViewPager) LockScreenTest.find(WeatherFrame.class).findViewById(R.id.weather_city_pager);
        idleMainUntil(() -> pager.getAdapter().getCount() == 2);

        WeatherSettingsActivity settings = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        CityListItem london = null;
        ViewGroup cities = settings.findViewById(R.id.weather_settings_city_list);
        for (int i = 0; i < cities.getChildCount(); i++) {
            View row = cities.getChildAt(i);
            if (row instanceof CityListItem && "London".equals(((TextView) row.findViewById(R.id.weather_settings_city_name)).getText().toString())) {
                london = (CityListItem) row;
            }
        }
        london.findViewById(R.id.weather_settings_city_delete).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));

        idleMainUntil(() -> storedCities().equals("Paris*;") && pager.getAdapter().getCount() == 1);
    }
}
