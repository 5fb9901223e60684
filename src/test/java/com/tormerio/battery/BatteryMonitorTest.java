package com.tormerio.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.battery.BatteryMonitor.ChargingState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {
    private final List<String> events = new ArrayList<>();
    private Application app;
    private BatteryMonitor monitor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        Field instance = BatteryMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        monitor = BatteryMonitor.getInstance();
        monitor.startMonitoring();
        monitor.addListener(new BatteryMonitor.BatteryListener() {
            @Override
            public void onLevelChanged(int lastLevel, int newLevel) {
                events.add("level " + lastLevel + "->" + newLevel);
            }

            @Override
            public void onStateChanged(ChargingState oldState, ChargingState newState) {
                events.add(oldState + "->" + newState);
            }

            @Override
            public void onRemainingTimeChanged(int remainingMinutes) {
                events.add("remaining " + remainingMinutes);
            }
        });
    }

    private void battery(int level, int scale, int plugged) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryChangesReachTheListeners() {
        battery(50, 100, BatteryManager.BATTERY_PLUGGED_AC);

        assertEquals(List.of("level -1->50", "STATE_UNKNOWN->STATE_CHARGING_SPEED", "remaining 74"), events);
        assertEquals(50, monitor.getLevel());
        assertEquals(ChargingState.STATE_CHARGING_SPEED, monitor.getState());
    }

    @Test
    public void stateAndRemainingTimeFollowLevelAndPlug() {
        battery(90, 100, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(ChargingState.STATE_CHARGING_CONTINUOUS, monitor.getState());
        assertEquals(26, monitor.getRemainingMinutes());

        battery(90, 100, 0);
        assertEquals(ChargingState.STATE_DISCHARGING, monitor.getState());

        battery(100, 100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(ChargingState.STATE_CHARGING_TRICKLE, monitor.getState());
        assertEquals(10, monitor.getRemainingMinutes());
    }

    @Test
    public void fullChargeTimeAccumulatesWhateverTheScale() throws Exception {
        battery(200, 200, BatteryManager.BATTERY_PLUGGED_AC);
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(100, monitor.getLevel());
        assertTrue(ChargingPrefs.getChargingMillis() >= 20);
    }

    @Test
    public void tenMinutesAtFullGiveFullUntilUnplugged() {
        ChargingPrefs.addChargingMillis(10 * 60 * 1000);
        battery(100, 100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(ChargingState.STATE_CHARGING_FULL, monitor.getState());
        assertEquals(0, monitor.getRemainingMinutes());

        battery(100, 100, 0);
        battery(100, 100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(ChargingState.STATE_CHARGING_TRICKLE, monitor.getState());
    }
}
