package com.jalmelor.lockscreen.lockscreen.boost;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.clean.HSBoost;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The running apps (all but this one) that a boost stops.
 */
public class BoostItemProvider {

    public static List<HSBoost> getDefaultItems() {
        List<HSBoost> items = new ArrayList<>();
        for (String packageName : getRunningPackages(AppContextHolder.getContext())) {
            items.add(new BoostItem(packageName));
        }
        return items;
    }

    public static Set<String> getRunningPackages(Context context) {
        Set<String> packages = new LinkedHashSet<>();
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String packageName : process.pkgList) {
                        if (!packageName.equals(context.getPackageName())) {
                            packages.add(packageName);
                        }
                    }
                }
            }
        }
        return packages;
    }
}
