package com.tormerio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServerRule.idleMainUntil;

import android.os.Looper;

import com.tormerio.app.framework.AppContextHolder;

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
public class CitySearchRequestTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final List<CitySearchResult> results = new ArrayList<>();
    private final CitySearchCallback callback = new CitySearchCallback() {
        @Override
        public void onResult(boolean success, CitySearchResult result) {
            assertTrue(success);
            results.add(result);
        }
    };

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchGivesTheCitiesStartingWithTheKeyword() throws Exception {
        new CitySearchRequest("par", callback).search();

        idleMainUntil(() -> !results.isEmpty());
        CitySearchResult result = results.get(0);
        assertEquals("par", result.getLocationQuery());
        List<String> names = new ArrayList<>();
        for (CityInfo city : result.getCities()) {
            names.add(city.getCityName());
        }
        assertEquals(List.of("Paris", "Parma", "Paramaribo"), names);
        assertEquals("/q/IT/Parma", result.getCities().get(1).getLocationKey());
    }

    @Test
    public void emptyKeywordGivesAnEmptyResultWithoutARequest() {
        StubServer.stop();

        new CitySearchRequest("", callback).search();

        assertEquals(1, results.size());
        assertTrue(results.get(0).getCities().isEmpty());
    }

    @Test
    public void cancelledSearchReportsNothing() throws Exception {
        CitySearchRequest request = new CitySearchRequest("lon", callback);
        request.search();
        request.cancel();
        Thread.sleep(100);
        new CitySearchRequest("tok", callback).search();

        idleMainUntil(() -> !results.isEmpty());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals("tok", results.get(0).getLocationQuery());
    }
}
