/*
 * Gathers package details for user-installed apps in one of two ways. startScan runs scanRunnable
 * on a dedicated WorkerThread, which starts one PackageInfoTask per app and reports completion
 * once every task has delivered a result. bindBoostService instead asks the bound BoostService to
 * do the scan and relays its progress and completion to the registered callbacks. cancel resets
 * local state and, when bound, also stops the service-side scan.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.boost.PackageInfoTask;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.utils.Logger;
import com.tormerio.clean.utils.WorkerThread;

import java.util.ArrayList;
import java.util.List;

public class AppInfoScanner extends PkgListBase {

    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            List<HSBoost> hsBoostList = AppUtils.getUserInstalledBoosts();
            final int total = hsBoostList.size();
            try {

                // With no apps there are no tasks to finish, so completion is reported at once
                // with an empty list.
                if (hsBoostList.size() < 1) {
                    notifyCompleted(new ArrayList(), 0);
                    return;
                }
                for (final HSBoost boost : hsBoostList) {
                    // A cancel or reset clears isRunning, which stops further tasks from being
                    // started.
                    if (!isRunning) {
                        return;
                    }
                    PackageInfoTask task = new PackageInfoTask(new AppInfoTask.Callback() {
                        @Override
                        public void onProgress(ScanProgress progress) {
                        }

                        @Override
                        public void onResult(List<HSBoost> result) {
                            try {

                                // Runs on the main thread through the task's onPostExecute. The
                                // list passed in is not read; the captured boost is what gets
                                // recorded. With 3 apps, the third result makes processedCount
                                // equal total and completion is sent with all three.
                                processedCount++;
                                scannedApps.add(boost);
                                notifyProgress(processedCount, total, boost);

                                if (processedCount == total) {
                                    notifyCompleted(scannedApps, startTime);
                                }
                                Logger.trace(processedCount + "/" + total + " pkg:" + boost.getApp().getPackageName() + " installDate:" + boost.getApp().getPackageInfo().firstInstallTime
                                        + " appSize:" + boost.getApp().getPackageStats().dataSize);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }
                    }, boost);
                    task.execute(new Void[0]);
                    // Tracked so resetState can cancel it.
                    runningTasks.add(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void startScan() {
        if (prepareRun()) {
            return;
        }
        Logger.verbose("deep Scan App");
        // The worker thread is created once and reused by later scans.
        if (utils == null) {
            utils = new WorkerThread("appInfoScanThread");
        }
        utils.post(scanRunnable);
    }

    @Override
    public void bindBoostService() {
        super.bindBoostService();
        // When unbound, super starts binding and returns; once connected it calls this method
        // again, and the scan proceeds.
        if (boostService == null) {
            return;
        }
        if (prepareRun()) {
            return;
        }
        try {
            boostService.deepScanAppInfo(new IBoostListener.BoostListenerStub() {
                @Override

                public void onBoostItem(int processed, int total, HSBoost boostItem) {
                    notifyProgress(processed, total, boostItem);
                }

                @Override
                public void onItemsScanned(List boostItems, long startTime) {
                    notifyCompleted(boostItems, startTime);
                }
            });

        } catch (Exception err) {
            Logger.debug("err:" + err.getMessage());
            // Reports an empty result so callbacks are not left waiting.
            notifyCompleted(new ArrayList(), 0);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (boostService == null) {
            return;
        }
        try {
            boostService.cancelDeepScanAppInfo();
        } catch (Exception err) {
            Logger.debug("err:" + err.getMessage());
        }
    }
}
