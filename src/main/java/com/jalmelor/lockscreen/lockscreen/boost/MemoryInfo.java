package com.jalmelor.lockscreen.lockscreen.boost;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;

/**
 * Memory use before and after a boost, in percent; the boosted figure is measured after the
 * background processes of the running apps are killed.
 */
public class MemoryInfo {
    private static final MemoryInfo INSTANCE = new MemoryInfo();

    public static MemoryInfo getInstance() {
        return INSTANCE;
    }

    public int getMemoryUsage() {
        return MemoryCalculator.getInstance().getUsage();
    }

    public int getBoostedMemoryUsage() {
        Context context = AppContextHolder.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : BoostItemProvider.getRunningPackages(context)) {
            am.killBackgroundProcesses(packageName);
        }
        return MemoryCalculator.getInstance().getUsage();
    }
}
