/*
 * A singleton that turns BatteryMonitor events into card updates and charging start and stop
 * handling. initialize must run first: it creates the listener list and subscribes to
 * BatteryMonitor, and until then adding or removing listeners does nothing. Level, state and
 * remaining-time events go to the last ChargingView and ChargedView registered through the
 * setters, and each setter pushes the current values at once. When charging begins it records the
 * start time; when it ends it computes the charged duration. In both cases, with speed charging
 * on, it brings up the lock screen and calls every ChargingListener.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.lockscreen.NotificationListManager;
import com.jalmelor.lockscreen.lockscreen.guide.AdGuide;
import com.jalmelor.lockscreen.lockscreen.guide.GuideManager;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.battery.BatteryMonitor;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * dispatch battery charging state.
 */
public class ChargingManager {
    private ChargingView chargingView;
    private ChargedView chargedView;
    /**
     * Null until the first state event. Both transition checks require it, so the first event
     * after initialize never counts as a charge starting or ending.
     */
    private BatteryMonitor.ChargingState lastState;
    private List<ChargingListener> listeners;
    /**
     * Set at initialize and again each time a charge begins; the end-of-charge branch subtracts
     * it.
     */
    private Calendar chargeStartTime;
    /**
     * Milliseconds of the last finished charge, reset to 0 whenever a new charge begins.
     */
    private long chargedDuration = 0l;

    public static ChargingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final ChargingManager INSTANCE = new ChargingManager();
    }

    public void initialize() {
        // Replaces the list, so a second initialize call drops every listener registered before
        // it.
        listeners = new ArrayList<>();
        BatteryMonitor.getInstance().startMonitoring();
        BatteryMonitor.getInstance().startMonitoring();
        BatteryMonitor.getInstance().addListener(new BatteryMonitor.BatteryListener() {
            @Override
            public void onLevelChanged(int preBatteryStatus, int curBatteryStatus) {
                // Fires only when the level crosses into 20 or below: 21 to 20 notifies, 20 to 19
                // does not, since the previous level must be above 20.
                if (20 >= curBatteryStatus && preBatteryStatus > 20) {
                    Logger.info("notify low battery & pre battery is " + preBatteryStatus + " & cur battery is " + curBatteryStatus);
                    GuideManager.getInstance().notifyLowBattery();
                }
                onBatteryLevelChanged(curBatteryStatus);
            }

            @Override
            public void onStateChanged(BatteryMonitor.ChargingState preRemainingTime, BatteryMonitor.ChargingState curRemainingTime) {
                // ChargingState is compared by enum declaration order. Any state declared after
                // STATE_DISCHARGING counts as charging, the same test isCharging uses.
                if (curRemainingTime.compareTo(BatteryMonitor.ChargingState.STATE_DISCHARGING) > 0) {
                    NotificationListManager.getInstance().setChargingShown(true);
                }
                // A charge starts when the previous state was declared before STATE_CHARGING_SPEED
                // and the new one after STATE_DISCHARGING.
                if (lastState != null && lastState.compareTo(BatteryMonitor.ChargingState.STATE_CHARGING_SPEED) < 0
                        && curRemainingTime.compareTo(BatteryMonitor.ChargingState.STATE_DISCHARGING) > 0) {
                    ResultReporter.reportResult(358, "", true);
                    NotificationCenter.sendNotification("notification_event_scroll_to_top");
                    NotificationListManager.getInstance().setChargingEnabled(true);
                    chargeStartTime = Calendar.getInstance();
                    chargedDuration = 0L;
                    // The report, scroll event and start time above run regardless; the lock
                    // screen and listeners react only with speed charging on.
                    if (LockScreenSettings.isSpeedCharging()) {
                        SpeedChargingHelper.getInstance().onChargingStarted();
                        ResultReporter.reportResult(360, "Charging", true);
                        if (!LockScreenController.getInstance().isShowing()) {
                            // If the lock screen is hidden, it is shown with the password
                            // requirement turned off; if it is already up, a refresh request goes
                            // out instead.
                            LockScreenController.getInstance().show();
                            LockScreenSettings.setPasswordNeeded(false);
                        } else {
                            NotificationCenter.sendNotification("NOTIFICATION_REFRESH_REQUEST");
                        }
                        // The live list is iterated, so a listener must not add or remove
                        // listeners from inside its callback.
                        for (ChargingListener listener : listeners) {
                            listener.onCharging();
                        }
                    }
                }
                // The end of a charge mirrors the start test: the previous state counted as
                // charging and the new one is declared before STATE_CHARGING_SPEED.
                if (lastState != null && lastState.compareTo(BatteryMonitor.ChargingState.STATE_DISCHARGING) > 0
                        && curRemainingTime.compareTo(BatteryMonitor.ChargingState.STATE_CHARGING_SPEED) < 0) {
                    ResultReporter.reportResult(359, "", true);
                    NotificationCenter.sendNotification("notification_event_scroll_to_top");
                    // Elapsed time since the recorded start, or since initialize if no start was
                    // seen. Example: a start at 10:00:00 and an end at 10:30:00 give 1,800,000 ms.
                    chargedDuration = Calendar.getInstance().getTimeInMillis() - chargeStartTime.getTimeInMillis();
                    if (LockScreenSettings.isSpeedCharging()) {
                        ResultReporter.reportResult(360, "Remained", true);
                        if (!LockScreenController.getInstance().isShowing()) {
                            LockScreenController.getInstance().show();
                            LockScreenSettings.setPasswordNeeded(false);
                        }
                        for (ChargingListener listener : listeners) {
                            listener.onDischarging();
                        }
                    }
                }
                // Updated after both transition checks, so each check compares the new state with
                // the one before it.
                lastState = curRemainingTime;
                onChargingStateChanged(curRemainingTime);
            }

            @Override
            public void onRemainingTimeChanged(int remainingMinutes) {
                ChargingManager.this.onRemainingTimeChanged(remainingMinutes);
            }
        });

        chargeStartTime = Calendar.getInstance();
    }

    public void setChargingView(ChargingView chargingView) {
        this.chargingView = chargingView;
        refreshViews();
    }

    public void setChargedView(ChargedView chargedView) {
        this.chargedView = chargedView;
        refreshViews();
    }

    /**
     * Reads current values straight from BatteryMonitor, so a newly registered view is filled
     * without waiting for the next event.
     */
    private void refreshViews() {
        onBatteryLevelChanged(BatteryMonitor.getInstance().getLevel());
        onChargingStateChanged(BatteryMonitor.getInstance().getState());
        onRemainingTimeChanged(BatteryMonitor.getInstance().getRemainingMinutes());
    }

    private void onBatteryLevelChanged(int level) {
        Logger.debug("charging onBatteryLevelChanged " + level);
        if (chargingView != null) {
            chargingView.updatePercentage(level);
        }
        if (chargedView != null) {
            chargedView.updatePercentage(level);
        }
    }

    /**
     * The charged view does not get the state itself; only its saved-time display is recomputed.
     */
    private void onChargingStateChanged(BatteryMonitor.ChargingState state) {
        Logger.debug("charging onChargingStateChanged " + state);
        if (chargingView != null) {
            chargingView.updateState(state);
        }
        if (chargedView != null) {
            chargedView.updateSaveTime();
        }
    }

    private void onRemainingTimeChanged(int remainingMinutes) {
        Logger.debug("charging onChargingRemainingTimeChanged " + remainingMinutes);
        if (chargingView != null) {
            chargingView.updateTimeLeft(remainingMinutes);
        }
    }

    /**
     * The lock window came up: the charging card's animations run while it shows.
     */
    public void show() {
        if (chargingView != null) {
            chargingView.startAnimationForState();
        }
    }

    /**
     * Stops the charging card's animations; nothing happens if no charging view has been
     * registered.
     */
    public void dismiss() {
        if (chargingView != null) {
            chargingView.stopAnimations();
        }
    }

    /**
     * The charging ad card, or null while no ad is loaded.
     */
    public AdGuide getAdGuide() {
        return AdManager.getInstance().getAdGuide();
    }

    public void addChargingListener(ChargingListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeChargingListener(ChargingListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Asks BatteryMonitor directly rather than using lastState, so it gives an answer before any
     * state event has arrived.
     */
    public boolean isCharging() {
        return BatteryMonitor.getInstance().getState().compareTo(BatteryMonitor.ChargingState.STATE_DISCHARGING) > 0;
    }

    /**
     * Zero until a charge has ended, and back to zero as soon as the next one begins.
     */
    public long getChargedDuration() {
        return chargedDuration;
    }

    public static interface ChargingListener {
        void onCharging();
        void onDischarging();
    }
}
