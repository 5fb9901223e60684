package com.jalmelor.lockscreen.theme;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;

import com.screen.lock.theme.wallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThemeContainerTest {

    @Before
    public void setUp() {
        // Containers that earlier tests left in activities they never destroyed still listen.
        ((List<?>) ReflectionHelpers.getField(ThemeManager.getInstance(), "themeChangeListeners")).clear();
    }

    @Test
    public void showsCurrentThemeClockAndPacksWhileNotificationsShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
        ThemeManager.getInstance().setCurrentTheme(ThemeManager.getInstance().findThemeByName("word"));

        ThemeContainer container = new ThemeContainer(activity);
        activity.setContentView(container);

        TimeShower clock = container.getChildAt(0).findViewById(R.id.time_shower);
        assertEquals(new SimpleDateFormat("HH").format(new Date()), clock.hourView.getText().toString());
        assertEquals(View.GONE, clock.meridiemView.getVisibility());

        // The word theme has a packed layout: shown while notifications are up, hidden after.
        View packed = container.getChildAt(1);
        assertEquals(View.GONE, packed.getVisibility());
        container.notifyThemePacked();
        assertEquals(View.VISIBLE, packed.getVisibility());
        container.notifyThemeUnpacked();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, packed.getVisibility());
    }

    @Test
    public void packingAgainWhileUnpackingKeepsThePackedClockShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThemeManager.getInstance().setCurrentTheme(ThemeManager.getInstance().findThemeByName("word"));
        ThemeContainer container = new ThemeContainer(activity);
        activity.setContentView(container);
        View packed = container.getChildAt(1);

        container.notifyThemePacked();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        container.notifyThemeUnpacked();
        container.notifyThemePacked();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, packed.getVisibility());
    }
}
