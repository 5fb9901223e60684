package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.screen.lock.theme.wallpaper.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class CitySearchActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void typingListsMatchingCitiesAndPickingOneAddsIt() throws Exception {
        CitySearchActivity activity = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.city_search_input)).setText("par");
        final ListView list = activity.findViewById(R.id.city_search_list);
        StubServerRule.idleMainUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("Paris", list.getAdapter().getItem(0));
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Cursor cursor = activity.getContentResolver().query(WeatherDataProvider.contentUri,
                new String[]{"queryId", "displayName", "needsUpdate"}, "isLocal=0", null, null);
        cursor.moveToFirst();
        assertEquals("/q/FR/Paris", cursor.getString(0));
        assertEquals("Paris", cursor.getString(1));
        assertEquals(1, cursor.getInt(2));
        cursor.close();
    }
}
