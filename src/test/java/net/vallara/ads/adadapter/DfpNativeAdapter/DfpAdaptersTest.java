package net.vallara.ads.adadapter.DfpNativeAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tormerio.app.framework.AppContextHolder;

import net.vallara.ads.AdTestData;
import net.vallara.ads.adadapter.DfpBannerAdapter.BannerAdView;
import net.vallara.ads.base.Ad;
import net.vallara.ads.base.AdAdapter;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.common.utils.AdError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DfpAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private List<Ad> ads;
    private AdError error;

    @Before
    public void setUp() {
        AppContextHolder.init(context);
    }

    @After
    public void tearDown() {
        com.google.android.gms.ads.doubleclick.PublisherAdRequest.answer = -1;
    }

    /** Loads once through the adapter of the vendor, with the stand-in answering `answer`. */
    private void load(String vendor, String ids, int answer) {
        com.google.android.gms.ads.doubleclick.PublisherAdRequest.answer = answer;
        AdItem item = AdItem.create(AdTestData.map("{'vendor': '" + vendor + "', 'placementIds': " + ids
                + ", 'adSize': {'width': 320, 'height': 50}}"), "P", null);
        AdAdapter adapter = AdAdapter.create(context, item);
        ads = null;
        error = null;
        adapter.setListener(new AdAdapter.LoadListener() {
            @Override
            public void onLoadFinished(AdAdapter adapter, List<Ad> loaded, AdError loadError) {
                ads = loaded;
                error = loadError;
            }
        });
        adapter.load();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerAdapterLoadsABannerViewOrMapsTheFailure() {
        load("DfpBanner", "['unit']", -1);
        assertTrue(ads.get(0) instanceof BannerAdView);
        assertTrue(((BannerAdView) ads.get(0)).createView(context) instanceof com.google.android.gms.ads.doubleclick.PublisherAdView);

        int[][] codes = {{0, 6}, {1, 6}, {2, 2}, {3, 3}, {9, 1}};
        for (int[] code : codes) {
            load("DfpBanner", "['unit']", code[0]);
            assertEquals(code[1], error.getCode());
        }
        load("DfpBanner", "[]", -1);
        assertEquals(12, error.getCode());
    }

    @Test
    public void nativeAdapterLoadsANativeAdOrMapsTheFailure() {
        load("DfpNative", "['unit']", -1);
        assertTrue(ads.get(0) instanceof DfpNativeAd);
        assertEquals("", ((DfpNativeAd) ads.get(0)).getTitle());

        int[][] codes = {{0, 6}, {1, 7}, {2, 2}, {3, 3}, {9, 1}};
        for (int[] code : codes) {
            load("DfpNative", "['unit']", code[0]);
            assertEquals(code[1], error.getCode());
        }
        load("DfpNative", "[]", -1);
        assertEquals(12, error.getCode());
    }
}
