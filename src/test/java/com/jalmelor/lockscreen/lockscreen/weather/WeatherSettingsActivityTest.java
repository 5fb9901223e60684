package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.screen.lock.theme.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsActivityTest {

    @Test
    public void unitTogglesAreSavedAndTheChosenUnitIsHighlighted() {
        WeatherSettingsActivity activity = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        int active = ContextCompat.getColor(activity, R.color.weather_settings_active_text);
        TextView fahrenheit = activity.findViewById(R.id.weather_settings_fahrenheit);
        TextView kilometer = activity.findViewById(R.id.weather_settings_kilometer);
        TextView mile = activity.findViewById(R.id.weather_settings_mile);
        assertEquals(active, kilometer.getCurrentTextColor());

        activity.findViewById(R.id.weather_settings_temperature_unit_clickable).performClick();
        assertTrue(UnitPreference.isFahrenheit());
        assertEquals(active, fahrenheit.getCurrentTextColor());

        activity.findViewById(R.id.weather_settings_distance_unit_clickable).performClick();
        assertFalse(UnitPreference.isMetric());
        assertEquals(active, mile.getCurrentTextColor());
    }
}
