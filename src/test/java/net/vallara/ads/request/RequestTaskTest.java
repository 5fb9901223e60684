package net.vallara.ads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tormerio.app.framework.AppContextHolder;

import net.vallara.ads.AdTestData;
import net.vallara.ads.adadapter.TestAdapter.TestAdapter;
import net.vallara.ads.base.Ad;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.placement.PlacementConfig;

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
public class RequestTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> loaded = new ArrayList<>();
    private final List<AdError> ends = new ArrayList<>();
    private final RequestTask.Listener listener = new RequestTask.Listener() {
        @Override
        public void onSuccess(RequestTask task, List<Ad> ads) {
            for (Ad ad : ads) {
                loaded.add(ad.getDescription());
            }
        }

        @Override
        public void onFailure(RequestTask task, AdError error) {
            ends.add(error);
        }
    };

    private static String item(String id, int priority, float cpm) {
        return "{'vendor': 'Test', 'placementIds': ['" + id + "'], 'priority': " + priority + ", 'cpm': " + cpm + "}";
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void setUp() {
        AppContextHolder.init(context);
        TestAdapter.reset();
    }

    @After
    public void forgetCountryCode() throws Exception {
        AdTestData.forgetCountryCode();
    }

    @Test
    public void normalRequestRunsParallelThenSerialAndDeliversInQueueOrder() {
        PlacementConfig config = PlacementConfig.create("P", AdTestData.map("{'parallelCount': 2, 'tempInventoryTime': 1000,"
                + "'parallelList': [" + item("ok:a:300", 3, 1) + "," + item("ok:b:100", 2, 1) + "," + item("fail:3:50", 1, 1)
                + "], 'serialList': [" + item("ok:c:0", 0, 1) + "]}"));
        NormalRequestTask task = new NormalRequestTask(config.getPoolConfig());
        task.setListener(listener);
        task.startLoad(context);
        idleFor(250);
        assertEquals("[]", loaded.toString()); // b is held for a, which comes first in the queue
        idleFor(1000);
        assertEquals("[a, b, c]", loaded.toString());
        assertEquals(2, TestAdapter.maxRunning);
        assertEquals(3, ends.get(0).getCode());
    }

    @Test
    public void preemptionRunsRoundsForHigherCpmUpToTheRetryCount() {
        PlacementConfig config = PlacementConfig.create("P", AdTestData.map("{'preemption': {'enable': true,"
                + "'startDelayInSecond': 1, 'roundGapInSecond': 2, 'maxRetryNumber': 3}, 'parallelList': ["
                + item("fail:3:0", 2, 5) + "," + item("ok:low:0", 1, 0.5f) + "]}"));
        PreemptionRequestTask task = new PreemptionRequestTask(context, config.getPoolConfig(), config.getRetryConfig());
        task.setListener(listener);
        task.startLoad(1);
        idleFor(900);
        assertEquals(0, TestAdapter.loads.size()); // the start delay is in seconds
        idleFor(10000);
        assertEquals(3, (int) TestAdapter.loads.get("fail:3:0"));
        assertNull(TestAdapter.loads.get("ok:low:0")); // not above the pool's CPM
        assertEquals(3, ends.get(0).getCode());

        ends.clear();
        config = PlacementConfig.create("P", AdTestData.map("{'preemption': {'enable': true}, 'parallelList': ["
                + item("ok:high:0", 1, 5) + "]}"));
        task = new PreemptionRequestTask(context, config.getPoolConfig(), config.getRetryConfig());
        task.setListener(listener);
        task.startLoad(1);
        idleFor(100000);
        assertEquals("[high]", loaded.toString());
        assertEquals(1, (int) TestAdapter.loads.get("ok:high:0")); // the first ad of the top CPM ends the rounds
        assertNull(ends.get(0));
    }

    @Test
    public void vendorWithoutAdapterFailsWith16() {
        AdItem item = AdItem.create(AdTestData.map("{'vendor': 'Missing'}"), "P", null);
        final List<AdError> errors = new ArrayList<>();
        AdLoadTask task = new AdLoadTask(context, item);
        task.setCallback(new AdLoadTask.Callback() {
            @Override
            public void onResult(List<Ad> ads, AdError error) {
                errors.add(error);
            }
        });
        task.start();
        idleFor(10);
        assertEquals(16, errors.get(0).getCode());
    }
}
