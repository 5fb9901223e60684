/*
 * Persists two longs for BatteryMonitor in the Preferences store named ChargingPrefs. One is the
 * milliseconds accumulated while the battery sits full and plugged in; the other is the wall-clock
 * time of the latest full-charge tick. Both read back as 0 when unset, and clearing writes 0, so 0
 * means none recorded.
 */
package com.tormerio.battery;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Preferences;

public class ChargingPrefs {

    public static void addChargingMillis(long millis){
        // Adds to the stored total, e.g. 599000 plus a 1000 ms tick stores 600000, which getState
        // counts as full.
        long total = getChargingMillis() + millis;
        Preferences.get(AppContextHolder.getContext(), "ChargingPrefs")
                .putLong("PREFS_ACCUMULATE_CHARGING_MILLI_SECOND_IN_FULL_ENERGY", total);
    }

    public static void clearChargingMillis() {
        Preferences.get(AppContextHolder.getContext(), "ChargingPrefs")
                .putLong("PREFS_ACCUMULATE_CHARGING_MILLI_SECOND_IN_FULL_ENERGY", 0L);
    }

    public static long getChargingMillis(){
        return Preferences.get(AppContextHolder.getContext(), "ChargingPrefs")
                .getLong("PREFS_ACCUMULATE_CHARGING_MILLI_SECOND_IN_FULL_ENERGY", 0l);
    }

    public static void setLatestFullTime(long time) {
        Preferences.get(AppContextHolder.getContext(), "ChargingPrefs")
                .putLong("PREFS_LATEST_TIME_OF_CHARGING_FULL", time);
    }

    public static long getLatestFullTime() {
        return Preferences.get(AppContextHolder.getContext(), "ChargingPrefs")
                .getLong("PREFS_LATEST_TIME_OF_CHARGING_FULL", 0L);
    }

    public static void clearLatestFullTime() {
        Preferences.get(AppContextHolder.getContext(), "ChargingPrefs")
                .putLong("PREFS_LATEST_TIME_OF_CHARGING_FULL", 0L);
    }

}
