/*
 * Fills in the cache and external cache sizes of a single app. The constructor finds the package
 * manager's getPackageSizeInfo by reflection, and fillCacheSize calls it with an observer and then
 * waits on a latch until the observer counts it down. scanApps returns an empty list if the task
 * is already cancelled, and otherwise a one-element list holding the same HSBoost it was given.
 */
package com.tormerio.clean.boost;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.commons.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CacheSizeTask extends AppInfoTask {
    /**
     * The single app whose sizes are filled in; the result list holds this same object, not a
     * copy.
     */
    private HSBoost boost;

    protected Method packageSizeMethod;

    public CacheSizeTask(Callback listener, HSBoost mBoost) {
        super(listener);
        this.boost = mBoost;
        // getPackageSizeInfo is looked up by reflection
        try {
            // If the lookup fails, packageSizeMethod stays null, and the invoke in fillCacheSize
            // then throws; that exception is caught and the boost comes back with its sizes
            // unchanged.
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

        if (isCancelled()) {
            return result;
        }

        try {
            result.add(fillCacheSize(boost));
        } catch (Exception e) {
            e.printStackTrace();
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
            // Waits with no timeout until the observer has counted down once, whether or not the
            // stats call succeeded.
            latch.await();
            return target;
        } catch (Exception e) {
        }
        return target;
    }
}
