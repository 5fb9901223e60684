/*
 * Tracks the device battery from ACTION_BATTERY_CHANGED broadcasts and passes changes to
 * registered listeners, each on its own Handler. A process-wide singleton holds the percent level,
 * the raw level and the plug type. getState turns these, plus the full-charge time that
 * ChargingPrefs accumulates, into a ChargingState. Updates arrive only after startMonitoring.
 * While the raw level equals the scale and a plug is reported, a one-second tick adds elapsed time
 * in ChargingPrefs, moving the state from trickle to full after ten minutes.
 */
package com.tormerio.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContextHolder;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Register battery listeners to get callbacks on changes in status.
 */
public class BatteryMonitor {

    /**
     * getState picks one of these from the percent level, the plug type and the time spent at 100
     * percent.
     */
    public enum ChargingState {
        STATE_UNKNOWN,
        STATE_DISCHARGING,
        STATE_CHARGING_SPEED,
        STATE_CHARGING_CONTINUOUS,
        STATE_CHARGING_TRICKLE,
        STATE_CHARGING_FULL
    }

    public enum PlugType {
        USB(2),
        AC(1),
        WIRELESS(4),
        /**
         * ANY is the OR of the three BatteryManager plug flags, 1|2|4 = 7, so fromValue matches it
         * only for a reported 7.
         */
        ANY(BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB | BatteryManager.BATTERY_PLUGGED_WIRELESS),
        UNKNOWN(-1);

        public int value;

        PlugType(int value) {
            this.value = value;
        }

        /**
         * A linear scan for an exact match. Any other value, including the 0 the platform reports
         * on battery, becomes UNKNOWN, which isPluggedIn treats as unplugged.
         */
        public static PlugType fromValue(int value) {
            for (PlugType type : PlugType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return PlugType.UNKNOWN;
        }
    }

    public interface BatteryListener {

        /**
         * Notification when the battery level changes.
         *
         * @param lastLevel The last level of battery.
         * @param newLevel The new level of battery.
         */
        void onLevelChanged(int lastLevel, int newLevel);

        /**
         * Notification for the state of charging
         */
        void onStateChanged(ChargingState oldState, ChargingState newState);

        /**
         * Notification for the remaining time till power of 100%
         * @param remainingMinutes The remaining time in minutes
         */
        void onRemainingTimeChanged(int remainingMinutes);
    }

    private BatteryMonitor() {
    }

    private static BatteryMonitor instance;

    /**
     * Lazy creation under the class lock. tickHandler is built with the instance, so it binds to
     * the Looper of the first caller's thread.
     */
    public static synchronized BatteryMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    private boolean registered;
    /**
     * level is a 0-100 percent; lastLevel and scale are raw broadcast values. -1 means nothing
     * received yet, which getState reports as STATE_UNKNOWN.
     */
    private int level = -1, lastLevel = -1, scale = -1;
    private PlugType plugType = PlugType.UNKNOWN;

    /**
     * Maps each listener to the Handler its callbacks are posted on. Adding the same listener
     * again replaces its Handler.
     */
    private ConcurrentHashMap<BatteryListener, Handler> listeners = new ConcurrentHashMap<>();

    /**
     * Add a listener whose callbacks are posted to the main thread.
     * @param listener A listener listens to the change of charging state
     */
    public void addListener(BatteryListener listener) {
        addListener(listener, null);
    }

    /**
     * Add a listener with the given Handler
     * @param listener A listener listens to the change of charging state
     * @param handler A handler from which the callback is called
     */
    public void addListener(BatteryListener listener, Handler handler) {
        synchronized (listeners) {
            listeners.put(listener, handler == null? new Handler(Looper.getMainLooper()) : handler);
        }
    }

    /**
     * Start listening to the battery change broadcasts.
     */
    public void startMonitoring() {
        // The flag stops a second registration. ACTION_BATTERY_CHANGED is a sticky broadcast, so
        // registering also delivers the current state at once.
        if (registered) {
            return;
        }

        registered = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        AppContextHolder.getContext().registerReceiver(receiver, intentFilter);
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns hours*60+minutes, or -1 when the state is unknown or discharging.
     */
    public int getRemainingMinutes() {
        int[] time = computeRemainingTime();
        return time[0] * 60 + time[1];
    }

    public boolean isPluggedIn() {
        return plugType != PlugType.UNKNOWN;
    }

    /**
     * Example: plugged in at 90 percent gives CONTINUOUS; at 100 percent with 4 minutes
     * accumulated it gives TRICKLE, and from 10 minutes on it gives FULL.
     */
    public ChargingState getState() {
        if (level < 0 || level > 100) {
            return ChargingState.STATE_UNKNOWN;
        } else if (!isPluggedIn()) {
            return ChargingState.STATE_DISCHARGING;
        } else if (level <= 80) {
            return ChargingState.STATE_CHARGING_SPEED;
        } else if (level < 100) {
            return ChargingState.STATE_CHARGING_CONTINUOUS;
        } else if (ChargingPrefs.getChargingMillis() < 10 * 60 * 1000) {
            return ChargingState.STATE_CHARGING_TRICKLE;
        } else {
            return ChargingState.STATE_CHARGING_FULL;
        }
    }

    private void handleBatteryChanged(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            // Read before any field changes so the transition is reported against the previous
            // broadcast.
            ChargingState oldState = getState();
            int newLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            PlugType newPlugType = PlugType.fromValue(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, PlugType.UNKNOWN.value));

            if (newLevel >= 0 && scale > 0) {
                // Integer percent, e.g. raw 45 on a scale of 50 gives 90. An invalid level or
                // scale keeps the previous percent.
                level = newLevel * 100 / scale;
            }

            // Compares raw levels. A broadcast that changes neither the level nor the plug type
            // notifies nobody.
            if (lastLevel != newLevel || plugType != newPlugType) {   // level or plug type changed
                plugType = newPlugType;
                ChargingState newState = getState();

                // notify listener of battery change
                notifyLevelChanged(lastLevel, newLevel);
                // Updated after notifying so onLevelChanged receives the previous raw level, which
                // is -1 on the first broadcast.
                lastLevel = newLevel;

                notifyStateChanged(oldState, newState);
                if (newState != ChargingState.STATE_UNKNOWN && newState != ChargingState.STATE_DISCHARGING) {
                    // updates valid battery time
                    final int[] time = computeRemainingTime();
                    notifyRemainingTime(time[0] * 60 + time[1]);
                }
            }
            // In this case of battery level = 100 and still in charging mode
            // We will master the periodic tick when changing state instead of asking by system call
            if (lastLevel == scale && isPluggedIn()) {
                // Every qualifying broadcast queues an immediate tick, but tickHandler drops
                // pending ticks before scheduling the next, so only one one-second chain runs.
                tickHandler.sendEmptyMessage(MSG_ID_BATTERY_PERIODIC);
            }else {
                tickHandler.removeMessages(MSG_ID_BATTERY_PERIODIC);
                // The ticks stop here, so the full-charge start time is cleared here too, and an
                // unplug ends the full-charge period.
                ChargingPrefs.clearLatestFullTime();
                // Below full while plugged in, only the tick base is reset. Unplugging also
                // discards the accumulated time, so the next full charge starts in trickle again.
                if (!isPluggedIn()) {
                    ChargingPrefs.clearChargingMillis();
                }
            }
        }
    }

    /**
     * Returns {hours, minutes}, with {0, -1} for unknown or discharging.
     */
    private int[] computeRemainingTime(){
        int[] now = {0, -1};
        ChargingState state = getState();
        if (state == ChargingState.STATE_CHARGING_SPEED || state == ChargingState.STATE_CHARGING_CONTINUOUS) {

            // Allows 100 seconds per missing percent plus 10 minutes, e.g. 50 percent gives 5600
            // s. Off USB the float multiply truncates this to 4480 s, which is 1 h 14 min.
            int remainingSeconds = (100 - level) * 100 + 600;

            // unless charging over USB, multiply the estimate by 0.8
            if (this.plugType != PlugType.USB) {
                remainingSeconds *= 0.8f;
            }

            now[0] = remainingSeconds / 3600;
            now[1] = (remainingSeconds % 3600) / 60;

        } else if (state == ChargingState.STATE_CHARGING_TRICKLE) {
            // Time left in the 10-minute trickle period, e.g. 250000 ms accumulated leaves 350 s,
            // shown as 0 h 6 min because a partial minute rounds up.
            long remainingSeconds = (10 * 60 * 1000 - ChargingPrefs.getChargingMillis()) / 1000;

            now[0] = (int)(remainingSeconds / 3600);
            long seconds = remainingSeconds % 3600;
            if (seconds % 60 != 0) {
                // round a partial minute up
                now[1] = (int)(seconds / 60) + 1;
            } else {
                now[1] = (int)(seconds / 60);
            }

        } else if (state == ChargingState.STATE_CHARGING_FULL) {
            now[0] = 0;
            now[1] = 0;
        }
        return now;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBatteryChanged(intent);
        }
    };

    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ID_BATTERY_PERIODIC) {
                onPeriodicTick();
                tickHandler.removeMessages(MSG_ID_BATTERY_PERIODIC);
                // Each handled tick reschedules itself one second later; the chain stops only when
                // handleBatteryChanged removes the message.
                tickHandler.sendEmptyMessageDelayed(MSG_ID_BATTERY_PERIODIC, 1000);
            }
        }
    };

    private static final int MSG_ID_BATTERY_PERIODIC = 0x66;
    /**
     * Tick every 1 second while the battery is full and plugged in
     */
    private void onPeriodicTick() {
        // Skips accumulation when the battery is no longer full.
        if (level != 100) {
            return;
        }

        long now = System.currentTimeMillis();
        long lastCommitTime = ChargingPrefs.getLatestFullTime();
        // 0 means no base is recorded, so the first tick at full only stores now below. Later
        // ticks add roughly the second since the previous tick.
        if (lastCommitTime != 0) {
            ChargingState oldState = getState();
            int oldTime = getRemainingMinutes();
            ChargingPrefs.addChargingMillis(now - lastCommitTime);
            ChargingState newState = getState();
            int newTime = getRemainingMinutes();

            if (oldTime != newTime) {
                final int[] time = computeRemainingTime();
                notifyRemainingTime(time[0] * 60 + time[1]);
            }
            // The switch to FULL is reported here because no broadcast arrives when the
            // accumulated time crosses 10 minutes.
            if (oldState == ChargingState.STATE_CHARGING_TRICKLE
                    && newState == ChargingState.STATE_CHARGING_FULL) {
                notifyStateChanged(oldState, ChargingState.STATE_CHARGING_FULL);
                notifyRemainingTime(0);
            }
        }

        if (!isPluggedIn()) {
            if (lastCommitTime != 0) {
                ChargingPrefs.clearLatestFullTime();
            }
        } else {
            // Storing now as the next tick's base makes each tick add only its own interval.
            ChargingPrefs.setLatestFullTime(now);
        }
    }

    private void notifyRemainingTime(final int remainingMinutes) {
        // Callbacks are posted, not called, so each runs later on its listener's Handler thread
        // with the values captured here.
        synchronized (listeners) {
            for (final BatteryListener listener : listeners.keySet()) {
                Handler handler = listeners.get(listener);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRemainingTimeChanged(remainingMinutes);
                    }
                });
            }
        }
    }

    private void notifyLevelChanged(final int previousLevel, final int newLevel) {
        synchronized (listeners) {
            for (final BatteryListener listener : listeners.keySet()) {
                Handler handler = listeners.get(listener);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLevelChanged(previousLevel, newLevel);
                    }
                });
            }
        }
    }

    private void notifyStateChanged(final ChargingState oldState, final  ChargingState newState) {
        synchronized (listeners) {
            for (final BatteryListener listener : listeners.keySet()) {
                Handler handler = listeners.get(listener);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(oldState, newState);
                    }
                });
            }
        }
    }
}
