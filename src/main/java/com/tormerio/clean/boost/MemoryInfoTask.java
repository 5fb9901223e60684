/*
 * Measures the memory of one app's processes as total PSS in bytes and stores it in the app's
 * cache size field. scanApps returns a list holding that boost. The list is empty if the task is
 * already cancelled or if reading the memory throws, since readMemory has no catch of its own and
 * scanApps swallows the error.
 */
package com.tormerio.clean.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.boost.task.AppInfoTask;

import java.util.ArrayList;
import java.util.List;

public class MemoryInfoTask extends AppInfoTask {
    private HSBoost boost;

    public MemoryInfoTask(Callback listener, HSBoost boost) {
        super(listener);
        this.boost = boost;
    }

    @Override
    protected List<HSBoost> scanApps(Void... voids) {
        List<HSBoost> result = new ArrayList<>();
        try {
            if (isCancelled()) {
                return result;
            }

            long memory = readMemory(boost);
            // The memory figure goes into the cache size field, the same field the cache scans
            // fill.
            boost.getApp().setCacheSize(memory);

            result.add(boost);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Adds nothing to the parent's behaviour.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // total PSS of the app's processes, in bytes
    private long readMemory(HSBoost boost) {
        ActivityManager activityManager = (ActivityManager) AppContextHolder.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Every pid's entry counts; kilobytes times 1024 gives bytes, for example 300 KB
        // gives 307,200.
        long totalPss = 0;
        // A failure here, such as null pids, reaches scanApps' catch, so the boost is not returned
        // at all.
        for (Debug.MemoryInfo info : activityManager.getProcessMemoryInfo(boost.getApp().getPids())) {
            totalPss += info.getTotalPss();
        }
        return totalPss * 1024L;
    }
}
