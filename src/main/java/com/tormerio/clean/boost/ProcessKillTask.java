/*
 * Ends apps and reports how much memory each one was using. If no boosts were given, the running
 * apps are listed through AppUtils, filtered by the keep and skip lists. For each app, the total
 * PSS is read first and stored in the cache size field. Then killBackgroundProcesses and
 * restartPackage, looked up on the ActivityManager by reflection, are called with the package
 * name, and each pid is killed. Progress is published after each app, and a cancel between apps
 * returns those done so far. Reflective calls that fail are ignored, so an app counts as done even
 * if nothing stopped it.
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ProcessKillTask extends AppInfoTask {
    /**
     * When null or empty at scan time, it is replaced by the list of running apps.
     */
    private List<HSBoost> boosts = null;
    private ActivityManager activityManager;

    private List<String> keepPackages;
    private List<String> skipPackages;

    public ProcessKillTask(List<HSBoost> boosts, Callback listener) {
        super(listener);

        if (boosts != null) {
            this.boosts = boosts;
        }

        activityManager = (ActivityManager) AppContextHolder.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Only used when no boosts were given; it must be set before the task runs to take effect.
     */
    public void setKeepPackages(List<String> keepPackages) {
        this.keepPackages = keepPackages;
    }

    /**
     * Only used when no boosts were given; it must be set before the task runs to take effect.
     */
    public void setSkipPackages(List<String> skipPackages) {
        this.skipPackages = skipPackages;
    }

    @Override
    protected List<HSBoost> scanApps(Void... voids) {
        List<HSBoost> result = new ArrayList<>();
        try {
            if (boosts == null || boosts.size() == 0) {
                boosts = AppUtils.getRunningBoostsExcluding(keepPackages, skipPackages);
                Logger.log("doInBackground getRunningAppForMemory:" + boosts.size());
            }
            Logger.log("doInBackground:" + boosts.size());

            int i=0;
            for (HSBoost boost : boosts) {

                if (isCancelled()) {
                    return result;
                }

                // Read before any kill, since the processes may be gone afterwards.
                long memory = readMemory(boost);

                boost.getApp().setCacheSize(memory);
                Logger.log("package: " + boost.getApp().getPackageName() + " memory:" +
                        boost.getApp().getCacheSize());

                String packageName = boost.getApp().getPackageName();

                // The method is looked up again for each app; a null lookup makes
                // invokeStringMethod do nothing.
                invokeStringMethod(getKillMethod(), packageName);
                invokeStringMethod(getRestartMethod(), packageName);

                if (boost.getApp().getPids() != null) {
                    for (int pid : boost.getApp().getPids()) {
                        android.os.Process.killProcess(pid);
                    }
                }

                result.add(boost);
                // Progress is (apps done, total); with four apps the second reports (2, 4).
                publishProgress(new ScanProgress[]{new ScanProgress(++i, boosts.size(), boost)});
            }
        } catch (Exception e) {
            // Any other failure ends the loop and returns the apps handled so far.
            Logger.log("doInBackground failed, " + e);
        }
        return result;
    }

    // total PSS of the app's processes, in bytes
    private long readMemory(HSBoost boost) {
        ActivityManager activityManager = (ActivityManager) AppContextHolder.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Every pid's entry is summed; PSS is in kilobytes, so 2048 KB gives 2,097,152
        // bytes.
        // An app whose memory can't be read (no pids, no entry) counts 0, so the others still go on.
        try {
            long totalPss = 0;
            for (android.os.Debug.MemoryInfo info : activityManager.getProcessMemoryInfo(boost.getApp().getPids())) {
                totalPss += info.getTotalPss();
            }
            return totalPss * 1024L;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Any exception from the invoke is swallowed, so one failing call doesn't stop the remaining
     * steps.
     */
    private void invokeStringMethod(Method methodToInvoke, String arg) {
        if (methodToInvoke != null) {
            try {
                methodToInvoke.setAccessible(true);
                methodToInvoke.invoke(activityManager, arg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null if the method isn't found.
     */
    private Method getKillMethod() {
        Method method = null;
        try {
            method = activityManager.getClass().getMethod("killBackgroundProcesses", String.class);
        } catch (Exception e) {
        }
        return method;
    }

    /**
     * Returns null if the method isn't found.
     */
    private Method getRestartMethod() {
        Method method = null;
        try {
            method = activityManager.getClass().getMethod("restartPackage", String.class);
        } catch (Exception e) {
        }
        return method;
    }
}
