package net.vallara.ads.placement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tormerio.app.framework.AppContextHolder;

import net.vallara.ads.AdTestData;
import net.vallara.ads.base.AdItem;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacementConfigTest {
    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    private static List<String> vendors(List<AdItem> items) {
        List<String> names = new ArrayList<>();
        for (AdItem item : items) {
            names.add(item.getVendorName());
        }
        return names;
    }

    @After
    public void forgetCountryCode() throws Exception {
        AdTestData.forgetCountryCode();
    }

    @Test
    public void createKeepsTheConfigRules() {
        assertNull(PlacementConfig.create("P", null));
        assertNull(PlacementConfig.create("P", new HashMap<String, Object>()));

        // Android 15 here: "1" excepts it, "9" filters it out, "15" lets it in; priorities sort high first, stably.
        PlacementConfig config = PlacementConfig.create("P", AdTestData.map("{'parallelList': ["
                + "{'vendor': 'A', 'priority': 1}, {'vendor': 'B', 'priority': 3, 'osVersionFilter': ['15']},"
                + "{'vendor': 'C', 'priority': 2, 'osVersionException': ['1']},"
                + "{'vendor': 'D', 'priority': 5, 'osVersionFilter': ['9']}, {'vendor': 'E', 'priority': 1},"
                + "{'vendor': 'F', 'priority': 0}, {'vendor': 'G', 'priority': 2}, {'vendor': 'H', 'priority': 1}],"
                + "'serialList': [{'vendor': 'S'}]}"));
        PlacementConfig.PoolConfig pool = config.getPoolConfig();
        assertEquals("[B, G, A, E, H, F]", vendors(pool.getParallelList()).toString());
        assertEquals("[S]", vendors(pool.getSerialList()).toString());
        assertEquals(2, pool.getParallelCount()); // no count given: round(6 / 3)
        assertNull(config.getPreloadConfig());
        assertNull(config.getRetryConfig());

        PlacementConfig small = PlacementConfig.create("P", AdTestData.map("{'parallelList': [{'vendor': 'A'}]}"));
        assertEquals(1, small.getPoolConfig().getParallelCount()); // round(1 / 3) = 0 becomes 1
        PlacementConfig given = PlacementConfig.create("P", AdTestData.map("{'parallelCount': 4}"));
        assertEquals(4, given.getPoolConfig().getParallelCount());
    }
}
