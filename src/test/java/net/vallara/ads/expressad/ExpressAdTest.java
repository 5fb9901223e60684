package net.vallara.ads.expressad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tormerio.app.framework.AppContextHolder;

import net.vallara.ads.AdTestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExpressAdTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int shown;
    private int clicked;

    @Before
    public void setUp() {
        AppContextHolder.init(context);
        ReflectionHelpers.setStaticField(AcbExpressAdManager.class, "instance", null);
        ReflectionHelpers.setField(net.vallara.AcbAds.getInstance(), "context", null);
    }

    @After
    public void tearDown() throws Exception {
        AdTestData.forgetCountryCode();
    }

    @Test
    public void libraryStartRegistersFuseAndPreloadsItsInventory() {
        net.vallara.AcbAds.getInstance().initialize(context);
        AcbExpressAdManager.getInstance().activatePlacement("Fuse");
        shadowOf(Looper.getMainLooper()).idle();
        // getPool makes no new pool here: the one registered has preloaded its configured inventory of 1
        assertEquals(1, AcbExpressAdManager.getInstance().getPool("Fuse").fetchAds(5, false).size());
    }

    @Test
    public void expressViewShowsTheAdAndReportsItsClick() {
        net.vallara.AcbAds.getInstance().initialize(context);
        AcbExpressAdManager.getInstance().activatePlacement("Fuse");
        AcbExpressAdView view = new AcbExpressAdView(context, "Fuse");
        view.setExpressAdViewListener(new AcbExpressAdView.ExpressAdViewListener() {
            @Override
            public void onAdShown(AcbExpressAdView v) {
                shown++;
            }

            @Override
            public void onAdClicked(AcbExpressAdView v) {
                clicked++;
            }
        });
        view.switchAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown);
        assertTrue(view.getChildAt(0) instanceof com.google.android.gms.ads.doubleclick.PublisherAdView);
        view.getChildAt(0).performClick();
        assertEquals(1, clicked);
    }
}
