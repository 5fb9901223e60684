package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.screen.lock.theme.wallpaper.R;
import com.tormerio.app.framework.GdprManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataUsageTest {

    @Test
    public void dataUseTurnsOnAtOnceAndOffOnlyAfterConfirming() {
        GdprManager.setConsentState(GdprManager.ConsentState.DECLINED);
        AnalyticsAdvertisingActivity activity = Robolectric.buildActivity(AnalyticsAdvertisingActivity.class).setup().get();
        View row = activity.findViewById(R.id.setting_gdpr);

        row.performClick();
        assertEquals(GdprManager.ConsentState.ACCEPTED, GdprManager.getConsentState());

        row.performClick();
        assertEquals(GdprManager.ConsentState.ACCEPTED, GdprManager.getConsentState());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_turn_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GdprManager.ConsentState.DECLINED, GdprManager.getConsentState());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("restart"));
    }
}
