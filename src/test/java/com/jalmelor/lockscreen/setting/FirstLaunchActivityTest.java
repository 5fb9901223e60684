package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.app.framework.GdprManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Runs in a country where the data-usage consent must be asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class FirstLaunchActivityTest {
    @Test
    public void firstLaunchAsksConsentThenEnablesLockerAndOpensSettings() {
        GdprManager.setConsentState(GdprManager.ConsentState.TO_BE_CONFIRMED);
        FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();

        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GdprManager.ConsentState.ACCEPTED, GdprManager.getConsentState());

        activity.findViewById(R.id.promote_page_ok).performClick();
        assertTrue(LockScreenSettings.isScreenLockerEnabled());
        assertTrue(SettingMainActivityTest.started(SettingMainActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToSettings() {
        LockScreenSettings.setSettingIconLaunched(true);
        GdprManager.setConsentState(GdprManager.ConsentState.TO_BE_CONFIRMED);

        FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();

        assertTrue(SettingMainActivityTest.started(SettingMainActivity.class));
        assertTrue(activity.isFinishing());
        assertEquals(GdprManager.ConsentState.TO_BE_CONFIRMED, GdprManager.getConsentState());
    }
}
