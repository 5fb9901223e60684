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
        ReflectionHelpers.setStaticField(b_2.class, "instance", null);
        ReflectionHelpers.setField(net.vallara.a_2.a(), "context", null);
    }

    @After
    public void tearDown() throws Exception {
        AdTestData.forgetCountryCode();
    }

    @Test
    public void libraryStartRegistersFuseAndPreloadsItsInventory() {
        net.vallara.a_2.a().a(context);
        b_2.b().a("Fuse");
        shadowOf(Looper.getMainLooper()).idle();
        // getPool makes no new pool here: the one registered has preloaded its configured inventory of 1
        assertEquals(1, b_2.b().getPool("Fuse").fetchAds(5, false).size());
    }

    @Test
    public void expressViewShowsTheAdAndReportsItsClick() {
        net.vallara.a_2.a().a(context);
        b_2.b().a("Fuse");
        c_2 view = new c_2(context, "Fuse");
        view.setExpressAdViewListener(new c_2.a_2() {
            @Override
            public void a(c_2 v) {
                shown++;
            }

            @Override
            public void b(c_2 v) {
                clicked++;
            }
        });
        view.a();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown);
        assertTrue(view.getChildAt(0) instanceof com.google.android.gms.ads.a.e);
        view.getChildAt(0).performClick();
        assertEquals(1, clicked);
    }
}
