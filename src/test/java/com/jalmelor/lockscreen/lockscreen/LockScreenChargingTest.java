package com.jalmelor.lockscreen.lockscreen;

import static com.jalmelor.lockscreen.lockscreen.LockScreenTest.find;
import static com.jalmelor.lockscreen.lockscreen.LockScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.lockscreen.charging.AdManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargedView;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingView;
import com.jalmelor.lockscreen.lockscreen.guide.BaseGuide;
import com.jalmelor.lockscreen.lockscreen.guide.GuideManager;
import com.jalmelor.lockscreen.lockscreen.guide.GuideType;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.battery.BatteryMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The charging screen as the battery broadcasts drive it: plug in, full, unplug, low battery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class LockScreenChargingTest {
    private Application app;
    private ServiceController<LockService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LockScreenMainPageTest.allowTheLock(app);
        LockScreenSettings.setSpeedCharging(true);
        // The monitor is a process singleton whose receiver went to an earlier test's app: start afresh.
        Field instance = BatteryMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ChargingManager.getInstance().initialize();
        service = Robolectric.buildService(LockService.class).create();
        battery(50, 0);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void battery(int level, int plugged) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle(1000);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pluggingInShowsTheChargingCardAndUnpluggingTheChargedOne() {
        assertFalse(LockScreenController.getInstance().isShowing());

        battery(50, BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(LockScreenController.getInstance().isShowing());
        // The plug wakes the screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1000);
        ChargingView charging = find(ChargingView.class);
        assertNotNull(charging);
        assertEquals("50", text(charging, R.id.battery_percentage));
        assertEquals("1", text(charging, R.id.time_left_hour));
        assertEquals("14", text(charging, R.id.time_left_minute));
        assertEquals(View.VISIBLE, charging.findViewById(R.id.speed_halo).getVisibility());
        assertEquals(View.GONE, charging.findViewById(R.id.trickle_halo).getVisibility());

        battery(100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(View.VISIBLE, charging.findViewById(R.id.trickle_halo).getVisibility());
        assertEquals(View.GONE, charging.findViewById(R.id.speed_halo).getVisibility());

        battery(100, 0);
        ChargedView charged = find(ChargedView.class);
        assertNotNull(charged);
        assertEquals("100", text(charged, R.id.battery_percentage));
        assertEquals("5h 00m", text(charged, R.id.calling_time));
        assertEquals("0h 00m", text(charged, R.id.save_time));
    }

    @Test
    public void theLockScreenThatPluggingInShowsHasTheChargingCardAtOnce() {
        battery(50, BatteryManager.BATTERY_PLUGGED_AC);
        idle(2000);

        assertTrue(LockScreenController.getInstance().isShowing());
        assertEquals(View.VISIBLE, find(ListView.class).getVisibility());
        assertNotNull(find(ChargingView.class));
    }

    @Test
    public void chargingAdCardJoinsTheListWhenItsAdLoads() {
        ReflectionHelpers.setField(AdManager.getInstance(), "adGuide", null);
        battery(50, BatteryManager.BATTERY_PLUGGED_AC);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(5000);

        ListView list = find(ListView.class);
        List<GuideType> types = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            types.add(((BaseGuide) list.getItemAtPosition(i)).getType());
        }
        assertEquals(List.of(GuideType.TYPE_CHARGING_VIEW, GuideType.TYPE_AD_VIEW), types);
    }

    @Test
    public void levelFallingPastTwentyOffersTheLightScroller() {
        GuideManager.getInstance().resetType();
        battery(21, 0);
        assertEquals(GuideType.TYPE_UNDEFINED, GuideManager.getInstance().getCurrentType());

        battery(20, 0);
        assertEquals(GuideType.TYPE_LIGHT_SCROLLER, GuideManager.getInstance().getCurrentType());
    }
}
