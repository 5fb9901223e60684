package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.screen.lock.theme.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void draggingACityRowLeftBringsItsDeleteViewIntoSight() {
        ContentValues values = new ContentValues();
        values.put("queryId", "/q/GB/London");
        values.put("displayName", "London");
        RuntimeEnvironment.getApplication().getContentResolver().insert(WeatherDataProvider.contentUri, values);
        WeatherSettingsActivity activity = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        ViewGroup cities = activity.findViewById(R.id.weather_settings_city_list);
        CityListItem row = (CityListItem) cities.getChildAt(0);
        View behind = row.getChildAt(0);
        assertTrue(behind.getLeft() >= row.getWidth());

        long now = SystemClock.uptimeMillis();
        row.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
        row.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 10, 0));

        assertTrue(behind.getLeft() < row.getWidth());
    }
}
