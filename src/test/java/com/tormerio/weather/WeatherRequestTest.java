package com.tormerio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static server.StubServerRule.idleMainUntil;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.weather.WeatherResponse.WeatherCondition;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class WeatherRequestTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final List<Object[]> results = new ArrayList<>();
    private final WeatherCallback callback = new WeatherCallback() {
        @Override
        public void onResult(boolean success, WeatherResponse response) {
            results.add(new Object[]{success, response});
        }
    };

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    private Object[] awaitResult() throws Exception {
        idleMainUntil(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void fetchByCoordinatesGivesTheNearestCitysWeather() throws Exception {
        new WeatherRequest(48.95, 2.2, callback).fetch();

        Object[] result = awaitResult();
        assertEquals(true, result[0]);
        WeatherResponse response = (WeatherResponse) result[1];
        assertEquals("/q/FR/Paris", response.getLocation());
        assertEquals("Europe/Paris", response.getTimeZone());
        CurrentWeather current = response.getCurrentCondition();
        assertEquals("Paris", current.getCity());
        assertEquals(WeatherCondition.PARTLY_CLOUDY, current.getCondition());
        assertEquals(14, current.getCelsius());
        assertEquals(57, current.getFahrenheit());
        assertEquals(72, current.getHumidity(), 0);
        assertEquals(8, current.getSunriseHour());
        assertEquals(41, current.getSunriseMinute());
        assertEquals(16, current.getSunsetHour());
        assertEquals(4, response.getDailyForecasts().size());
        DailyForecast tomorrow = response.getDailyForecasts().get(1);
        assertEquals(WeatherCondition.RAIN, tomorrow.getCondition());
        assertEquals(7, tomorrow.getLowTempC());
        assertEquals(12, tomorrow.getHighTempC());
        assertFalse(tomorrow.getWeekday().isEmpty());
        assertEquals(6, response.getHourlyForecasts().size());
        assertEquals(WeatherCondition.CHANCE_OF_RAIN, response.getHourlyForecasts().get(3).getCondition());
        assertEquals(11, response.getHourlyForecasts().get(3).getTempC());
    }

    @Test
    public void fetchByKeywordGivesTheNamedCitysWeather() throws Exception {
        new WeatherRequest("/q/JP/Tokyo", callback).fetch();

        WeatherResponse response = (WeatherResponse) awaitResult()[1];
        assertEquals("/q/JP/Tokyo", response.getLocation());
        assertEquals(7, response.getCurrentCondition().getCelsius());
        assertEquals(WeatherCondition.CLEAR, response.getCurrentCondition().getCondition());
        assertEquals(11, response.getDailyForecasts().get(0).getHighTempC());
    }

    @Test
    public void serverErrorsGiveFailure() throws Exception {
        new WeatherRequest("Atlantis", callback).fetch();
        Object[] unknownCity = awaitResult();
        assertEquals(false, unknownCity[0]);
        assertNull(unknownCity[1]);

        results.clear();
        StubServer.stop();
        new WeatherRequest(48.85, 2.35, callback).fetch();
        Object[] noServer = awaitResult();
        assertEquals(false, noServer[0]);
        assertNull(noServer[1]);
        assertTrue(results.size() == 1);
    }
}
