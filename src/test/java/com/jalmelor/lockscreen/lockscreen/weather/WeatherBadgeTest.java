package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.TextView;

import com.jalmelor.lockscreen.WeatherManager;
import com.jalmelor.lockscreen.theme.ThemeContainer;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.commons.notificationcenter.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeatherBadgeTest {

    @Test
    public void themeBadgeShowsTheStoredLocalWeatherInTheChosenUnit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherManager.init(activity.getApplication());
        ContentValues city = new ContentValues();
        city.put("queryId", "/q/zmw:00000.1.07150");
        city.put("displayName", "Paris");
        city.put("isLocal", 1);
        city.put("weather", "{\"current_observation\": {\"temp_c\": 21, \"temp_f\": 70, \"icon\": \"rain\","
                + " \"weather\": \"Rain\", \"display_location\": {\"city\": \"Paris\"}}}");
        activity.getContentResolver().insert(WeatherDataProvider.contentUri, city);

        ThemeContainer container = new ThemeContainer(activity);
        activity.setContentView(container);
        ShadowLooper.idleMainLooper();
        TextView badge = container.findViewById(R.id.weather_view).findViewById(R.id.weather_text);
        assertEquals("21°C", badge.getText().toString());

        UnitPreference.setFahrenheit(true);
        NotificationCenter.postNotification("weather.display.unit.changed");
        ShadowLooper.idleMainLooper();
        assertEquals("70°F", badge.getText().toString());
    }
}
