/*
 * Loads one app's package size stats and its PackageInfo and stores both on the app. The stats
 * come from getPackageSizeInfo, found by reflection in the constructor. loadPackageStats blocks on
 * a latch until the observer, which writes the cacheStats field, has fired. scanApps returns the
 * boost in a list, or an empty list if the task was cancelled first or one of the setters threw.
 */
package com.tormerio.clean.boost;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostApp;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.commons.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PackageInfoTask extends AppInfoTask {
    private HSBoost boost;
    /**
     * Written from the observer and read after the latch opens; it stays null if no call has
     * succeeded, and a failed later call leaves the earlier stats in place.
     */
    private PackageStats cacheStats;
    protected Method packageSizeMethod;

    public PackageInfoTask(Callback listener, HSBoost mBoost) {
        super(listener);
        this.boost = mBoost;

        // getPackageSizeInfo is looked up by reflection
        try {
            // If the lookup fails, packageSizeMethod stays null; loadPackageStats then catches the
            // resulting exception and returns cacheStats unchanged.
            packageSizeMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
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

        HSBoostApp app = boost.getApp();

        try {
            // Either value may be null: the stats when the call failed, the PackageInfo when the
            // package isn't found.
            app.setStats(loadPackageStats(boost));
            app.setPackageInfo(loadPackageInfo(boost));

            result.add(boost);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private PackageInfo loadPackageInfo(HSBoost boost) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 request only the basic package fields.
            packageInfo = packageManager.getPackageInfo(boost.getApp().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    // blocks until the observer has reported the package stats
    private PackageStats loadPackageStats(HSBoost boost) {
        try {
            final CountDownLatch latch = new CountDownLatch(1);
            packageSizeMethod.invoke(packageManager, boost.getApp().getPackageName(), new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(final PackageStats packageStats, boolean succeeded) {
                    if (succeeded) {
                        cacheStats = packageStats;
                    }
                    synchronized (latch) {
                        latch.countDown();
                    }
                }
            });
            // The latch is counted down on success and failure alike, so this returns once the
            // observer has run.
            latch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheStats;
    }
}
