package net.vallara.ads.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormerio.app.framework.AppContextHolder;

import net.vallara.ads.AdTestData;
import net.vallara.ads.adadapter.TestAdapter.TestAdapter;
import net.vallara.ads.base.Ad;
import net.vallara.ads.common.utils.AdError;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final List<String> loaded = new ArrayList<>();
    private final List<AdError> ends = new ArrayList<>();

    private class Loader extends AdLoader {
        Loader(AdPool pool) {
            super("P");
            adPool = pool;
        }

        @Override
        protected AdPool getPlacementConfig() {
            return adPool;
        }

        Loader start(int count) {
            load(count, new LoadListener() {
                @Override
                public void onAdsLoaded(AdLoader loader, List<Ad> ads) {
                    for (Ad ad : ads) {
                        loaded.add(ad.getDescription());
                    }
                }

                @Override
                public void onLoadFailed(AdLoader loader, AdError error) {
                    ends.add(error);
                }
            });
            return this;
        }
    }

    private static AdPool pool(String items, String flags) {
        return new AdPool(RuntimeEnvironment.getApplication(), PlacementConfig.create("P",
                AdTestData.map("{'parallelCount': 3, 'parallelList': [" + items + "]" + flags + "}")), null);
    }

    private static String item(String id) {
        return "{'vendor': 'Test', 'placementIds': ['" + id + "']}";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        TestAdapter.reset();
    }

    @After
    public void forgetCountryCode() throws Exception {
        AdTestData.forgetCountryCode();
    }

    @Test
    public void loadGivesTheCountAskedAndFailsOnlyWhenAllFailed() {
        new Loader(pool(item("ok:a:10") + "," + item("ok:b:20") + "," + item("fail:3:5"), "")).start(2);
        idle();
        assertEquals("[a, b]", loaded.toString());
        assertEquals(1, ends.size());
        assertNull(ends.get(0)); // done

        ends.clear();
        new Loader(pool(item("fail:2:10") + "," + item("fail:3:20"), "")).start(1);
        idle();
        assertEquals(3, ends.get(0).getCode()); // the last error
    }

    @Test
    public void badRequestsGiveErrors15And17() {
        new Loader(null).start(1);
        new Loader(pool(item("ok:a:0"), "")).start(0);
        idle();
        assertEquals(15, ends.get(0).getCode());
        assertEquals(17, ends.get(1).getCode());
        assertEquals(0, TestAdapter.loads.size());
    }

    @Test
    public void duplicatesAreHeldBackAndReturnedToThePool() {
        AdPool pool = pool(item("ok:same:0") + "," + item("ok:same:0"), ", 'loaderDeDuplicate': true");
        pool.requestAds(RuntimeEnvironment.getApplication(), null);
        idle(); // the pool holds two "same"
        new Loader(pool).start(3); // gets both at once; the two loaded next are duplicates of them
        idle();
        assertEquals("[same, same]", loaded.toString());
        assertEquals(2, pool.fetchAds(5, false).size());
    }

    @Test
    public void cancelStopsDelivery() {
        AdPool pool = pool(item("ok:a:100"), "");
        Loader loader = new Loader(pool).start(1);
        loader.cancel();
        idle();
        assertEquals(0, loaded.size());
        assertEquals(0, ends.size());
        assertEquals(1, pool.fetchAds(5, false).size()); // the ad stays in the pool
    }
}
