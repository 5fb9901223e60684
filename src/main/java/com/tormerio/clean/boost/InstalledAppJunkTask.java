/*
 * Lists installed apps through AppUtils, filtered by the given package names and excludes, and
 * fills in each app's cache and external cache sizes. The sizes come from the package manager's
 * getPackageSizeInfo, which the constructor finds by reflection. For each app, fillCacheSize calls
 * it and blocks on a latch until the stats observer fires, then progress is published. A cancel
 * between apps returns the apps handled so far.
 */
package com.tormerio.clean.boost;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class InstalledAppJunkTask extends AppInfoTask {
    /**
     * Passed to AppUtils.getInstalledBoosts together with excludes; their exact meaning is decided
     * there.
     */
    List<String> packageNames;
    List<String> excludes;
    private Method packageSizeMethod;

    public InstalledAppJunkTask(List<String> packageNames, List<String> excludes, Callback listener) {
        super(listener);
        this.packageNames = packageNames;
        this.excludes = excludes;
        // getPackageSizeInfo is looked up by reflection
        try {
            // If this fails, packageSizeMethod stays null, and each fillCacheSize call logs the
            // resulting exception and returns its app unchanged, so the scan still lists every
            // app.
            packageSizeMethod = packageManager.getClass().getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            packageSizeMethod.setAccessible(true);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    @Override
    protected List<HSBoost> scanApps(Void... voids) {
        List<HSBoost> result = new ArrayList<>();
        try {
            List<HSBoost> boosts = AppUtils.getInstalledBoosts(packageNames, excludes);
            Logger.log("ScanTask: getInstalledAppForJunk," + boosts.size());
            int i = 0;
            for (HSBoost boost : boosts) {

                // Checked before each app, so the apps already sized are returned and no further
                // progress is sent.
                if (isCancelled()) {
                    return result;
                }

                result.add(fillCacheSize(boost));
                // Progress is (apps done, total apps); the third of five apps gives (3, 5).
                publishProgress(new ScanProgress[]{new ScanProgress(++i, boosts.size(), boost)});
            }
        } catch (Exception e) {
            // An error from the listing, or a later unexpected one, is logged, and the partial
            // result is returned.
            Logger.log("ScanTask: getInstalledAppForJunk failed, " + e);
        }
        return result;
    }

    // blocks until the observer has reported the cache sizes
    private HSBoost fillCacheSize(final HSBoost target) {
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            packageSizeMethod.invoke(packageManager, target.getApp().getPackageName(),
                    new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(final PackageStats packageStats, boolean succeeded) {
                            if (succeeded) {
                                target.getApp().setCacheSize(packageStats.cacheSize);
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                    // On SDK levels above Honeycomb, the data size field receives
                                    // the external cache size.
                                    target.getApp().setDataSize(packageStats.externalCacheSize);
                                }
                            }
                            synchronized (latch) {
                                latch.countDown();
                            }
                        }
                    });
            // Waits with no timeout until the observer counts down, which it does on both success
            // and failure.
            latch.await();
            return target;
        } catch (Exception e) {
            Logger.log("fillCacheSize: " + e);
        }
        return target;
    }
}
