package com.tormerio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.weather.WeatherResponse.WeatherCondition;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherResponseTest {
    private static final int MISSING = WeatherResponse.missingValue;

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    private static WeatherResponse parse(String current, String day, String hour) throws Exception {
        return new WeatherResponse(new JSONObject("{\"current_observation\":" + current
                + ",\"sun_phase\":{\"sunrise\":{\"hour\":7,\"minute\":75},\"sunset\":{\"hour\":18,\"minute\":5}}"
                + ",\"forecast\":{\"simpleforecast\":{\"forecastday\":[" + day + "]}}"
                + ",\"hourly_forecast\":[" + hour + "]}"));
    }

    @Test
    public void outOfRangeValuesBecomeMissing() throws Exception {
        WeatherResponse response = parse(
                "{\"icon\":\"sunny\",\"temp_c\":80,\"temp_f\":200,\"relative_humidity\":\"150%\",\"feelslike_c\":-100}",
                "{\"icon\":\"sunny\",\"low\":{\"celsius\":20,\"fahrenheit\":68},\"high\":{\"celsius\":10,\"fahrenheit\":50},"
                        + "\"date\":{\"month\":2,\"day\":29,\"weekday\":\"Thursday\"}},"
                        + "{\"icon\":\"sunny\",\"low\":{\"celsius\":1,\"fahrenheit\":34},\"high\":{\"celsius\":5,\"fahrenheit\":41},"
                        + "\"date\":{\"month\":2,\"day\":30}}",
                "{\"icon\":\"sunny\",\"temp\":{\"metric\":99,\"english\":210},\"FCTTIME\":{\"hour\":24}}");

        CurrentWeather current = response.getCurrentCondition();
        assertEquals(MISSING, current.getFahrenheit());
        assertEquals(MISSING, current.getHumidity(), 0);
        assertEquals(MISSING, current.getSunriseHour());
        assertEquals(MISSING, current.getSunriseMinute());
        assertEquals(18, current.getSunsetHour());
        assertEquals(5, current.getSunsetMinute());
        DailyForecast leapDay = response.getDailyForecasts().get(0);
        assertEquals(MISSING, leapDay.getLowTempC());
        assertEquals(MISSING, leapDay.getHighTempC());
        assertEquals(2, leapDay.month);
        assertEquals(29, leapDay.day);
        assertEquals(MISSING, response.getDailyForecasts().get(1).month);
        HourlyForecast hour = response.getHourlyForecasts().get(0);
        assertEquals(MISSING, hour.getTempC());
        assertEquals(MISSING, hour.getTempF());
        assertEquals(MISSING, hour.getHour());
    }

    @Test
    public void celsiusIsCheckedAgainstTheCelsiusRange() throws Exception {
        WeatherResponse response = parse("{\"icon\":\"sunny\",\"temp_c\":80,\"temp_f\":70}", "", "");

        assertEquals(MISSING, response.getCurrentCondition().getCelsius());
        assertEquals(70, response.getCurrentCondition().getFahrenheit());
    }

    @Test
    public void conditionComesFromTheIconThenTheText() throws Exception {
        WeatherResponse response = parse("{\"icon\":\"rain\",\"weather\":\"Snow\",\"temp_c\":5}",
                "{\"icon\":\"rain\",\"conditions\":\"Snow\"},{\"icon\":\"odd\",\"conditions\":\"Snow\"},"
                        + "{\"icon\":\"odd\",\"conditions\":\"snowy\"}",
                "{\"icon\":\"odd\",\"condition\":\"Fog\",\"temp\":{\"metric\":5,\"english\":41}}");

        assertEquals(WeatherCondition.RAIN, response.getCurrentCondition().getCondition());
        assertEquals(WeatherCondition.RAIN, response.getDailyForecasts().get(0).getCondition());
        assertEquals(WeatherCondition.SNOW, response.getDailyForecasts().get(1).getCondition());
        assertEquals(WeatherCondition.UNKNOWN, response.getDailyForecasts().get(2).getCondition());
        assertEquals(WeatherCondition.FOG, response.getHourlyForecasts().get(0).getCondition());
    }

    @Test
    public void currentValuesFollowTheNextHourWhenInconsistent() throws Exception {
        String hour = "{\"icon\":\"fog\",\"temp\":{\"metric\":10,\"english\":50}}";
        WeatherResponse far = parse("{\"icon\":\"odd\",\"temp_c\":20,\"temp_f\":68}", "{\"icon\":\"sunny\"}", hour);
        WeatherResponse near = parse("{\"icon\":\"sunny\",\"temp_c\":12,\"temp_f\":54}", "{\"icon\":\"sunny\"}", hour);

        assertEquals(10, far.getCurrentCondition().getCelsius());
        assertEquals(50, far.getCurrentCondition().getFahrenheit());
        assertEquals(WeatherCondition.FOG, far.getCurrentCondition().getCondition());
        assertEquals(12, near.getCurrentCondition().getCelsius());
        assertEquals(WeatherCondition.SUNNY, near.getCurrentCondition().getCondition());
    }

    @Test
    public void errorUnderResponseIsRejected() throws Exception {
        try {
            new WeatherResponse(new JSONObject("{\"response\":{\"error\":{\"description\":\"bad key\"}}}"));
            fail();
        } catch (WeatherResponse.ResponseException e) {
            assertEquals("bad key", e.getMessage());
        }
    }
}
