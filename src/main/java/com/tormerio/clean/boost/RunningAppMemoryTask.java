/*
 * Lists running apps through AppUtils, filtered by the given package names and excludes, and
 * measures each app's memory as total PSS in bytes. The figure is stored in the app's cache size
 * field and progress is published per app. A cancel between apps returns those measured so far. An
 * error from the listing or the loop is logged and ends the scan with a partial result.
 */
package com.tormerio.clean.boost;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class RunningAppMemoryTask extends AppInfoTask {
    /**
     * Passed to AppUtils.getRunningBoostsExcluding together with excludes; their meaning is
     * decided there.
     */
    List<String> packageNames;
    List<String> excludes;

    public RunningAppMemoryTask(List<String> packageNames, List<String> excludes, Callback listener) {
        super(listener);
        this.packageNames = packageNames;
        this.excludes = excludes;
    }

    @Override
    protected List<HSBoost> scanApps(Void... voids) {
        List<HSBoost> result = new ArrayList<>();
        try {
            List<HSBoost> boosts = AppUtils.getRunningBoostsExcluding(packageNames, excludes);
            Logger.log("ScanTask: getRunningAppForMemory," + boosts.size());
            int i = 0;
            for (HSBoost boost : boosts) {

                // Checked before each app, so a cancel returns only the apps already measured.
                if (isCancelled()) {
                    return result;
                }

                long memory = readMemory(boost);
                // Memory goes into the cache size field, which the other tasks use for the cache
                // sizes.
                boost.getApp().setCacheSize(memory);
                result.add(boost);

                // Progress is (apps done, total apps); the first of three gives (1, 3).
                publishProgress(new ScanProgress[]{new ScanProgress(++i, boosts.size(), boost)});
            }
        } catch (Exception e) {
            Logger.log("ScanTask: getRunningAppForMemory failed, " + e);
        }
        return result;
    }

    // total PSS of the app's processes, in bytes
    private long readMemory(HSBoost boost) {
        ActivityManager activityManager = (ActivityManager) AppContextHolder.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Every pid's entry is summed; PSS kilobytes times 1024 gives bytes, for example 100
        // KB gives 102,400.
        // An app whose memory can't be read (no pids, no entry) counts 0, so the others still go on.
        try {
            long totalPss = 0;
            for (android.os.Debug.MemoryInfo info : activityManager.getProcessMemoryInfo(boost.getApp().getPids())) {
                totalPss += info.getTotalPss();
            }
            return totalPss * 1024L;
        } catch (Exception e) {
            // A 0 here means unreadable, not an empty process.
            return 0;
        }
    }
}
