package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertTrue;

import com.screen.lock.theme.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutOpensIntruderSelfieAndDataUsage() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        activity.findViewById(R.id.about_intruder_selfie).performClick();
        assertTrue(SettingMainActivityTest.started(SettingIntruderActivity.class));
        activity.findViewById(R.id.about_data_usage).performClick();
        assertTrue(SettingMainActivityTest.started(AnalyticsAdvertisingActivity.class));
    }
}
