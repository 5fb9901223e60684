package com.jalmelor.lockscreen.lockscreen.boost;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;

/**
 * Reads the device memory figures from ActivityManager.
 */
public class MemoryCalculator {
    private static final MemoryCalculator INSTANCE = new MemoryCalculator();

    public static MemoryCalculator getInstance() {
        return INSTANCE;
    }

    private ActivityManager.MemoryInfo read() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /**
     * Total memory in bytes.
     */
    public long getTotalMemory() {
        return read().totalMem;
    }

    /**
     * Used memory in percent of the total, 0 when the total is unknown.
     */
    public int getUsage() {
        ActivityManager.MemoryInfo info = read();
        return info.totalMem <= 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
