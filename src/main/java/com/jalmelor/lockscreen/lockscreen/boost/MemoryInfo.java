package com.jalmelor.lockscreen.lockscreen.boost;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Memory use before and after a boost, in percent; the boosted figure is the usage less the memory
 * of the running apps' processes that the boost stops, read before they are killed.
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
        Set<String> packages = BoostItemProvider.getRunningPackages(context);
        // PSS in kilobytes of each process that is stopped: one that holds a package other than this app
        long freedKb = 0;
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null && !Collections.disjoint(packages, Arrays.asList(process.pkgList))) {
                    freedKb += am.getProcessMemoryInfo(new int[] {process.pid})[0].getTotalPss();
                }
            }
        }
        int usage = MemoryCalculator.getInstance().getUsage();
        long total = MemoryCalculator.getInstance().getTotalMemory();
        for (String packageName : packages) {
            am.killBackgroundProcesses(packageName);
        }
        return total <= 0 ? 0 : usage - (int) (freedKb * 1024 * 100 / total);
    }
}
