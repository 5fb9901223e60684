/*
 * Scans installed apps for junk, limited by the included and excluded package lists from
 * PkgListBase, and reports each app plus the summed size. The local scan passes both lists to
 * InstalledAppJunkTask. The remote route first sends both lists to the service and then starts
 * deepScanJunk there.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.boost.CacheSizeTask;
import com.tormerio.clean.boost.InstalledAppJunkTask;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JunkScanTask extends PkgListBase {

        public void scanJunk() {
            if (prepareRun(  )) return;

            Logger.info("scan Junk");
            // Both package lists are passed in as they stand when scanJunk runs.
            worker = new InstalledAppJunkTask(includedPkgs,excludedPkgs,new AppInfoTask.Callback() {
                @Override
                public void onProgress(ScanProgress progress) {
                    // Example: apps with sizes 500 and 1500 bring startTime to 2000, the total
                    // sent with the collected apps.
                    startTime += progress.boost.getApp().getSize();
                    processedCount = progress.current;
                    scannedApps.add(progress.boost);
                    notifyProgress(progress.current, progress.total, progress.boost);
                    Logger.debug(processedCount + "/" + progress.total + " pkg:" + progress.boost.getApp().getPackageName() + " size:" + startTime);
                }

                @Override
                public void onResult(List<HSBoost> appInfoList) {
                    Logger.verbose("scan Junk onCompleted");
                    notifyCompleted(scannedApps, startTime);
                }

                @Override
                public void onCompleted() {

                }
            });

            worker.execute();
        }

        /**
         * startScan always runs the local scan; the remote route is reached only through
         * bindBoostService.
         */
        @Override
        protected void startScan() {
            scanJunk();
        }

    @Override
    public void bindBoostService() {
        super.bindBoostService();
        if(boostService==null) return;
        // If no service is bound after the base binding, or prepareRun returns true, the call ends
        // before the lists are sent.
        if (prepareRun(  )) return;

        try {
            // The two set calls must come before deepScanJunk. On the service side they are stored
            // on the junk scanner, which reads them when its scan starts.
            boostService.setJunkScanIncludedPackages(includedPkgs);
            boostService.setJunkScanExcludedPackages(excludedPkgs);
            boostService.deepScanJunk(new IBoostListener.BoostListenerStub() {

                @Override
                public void onBoostItem(int processedCount, int total, HSBoost app) {
                    notifyProgress(processedCount, total, app);
                }

                @Override
                public void onItemsScanned(List<HSBoost> results, long dataSize) {
                    notifyCompleted(results, dataSize);
                }

            });
        } catch (Exception ignore) {
            Logger.debug( "err:" + ignore.getMessage() );
            // If any of the three remote calls throws, the calls after it are skipped and the
            // caller gets an empty completion with size zero.
            notifyCompleted(new ArrayList<HSBoost>(), 0);
        }
    }

    /**
     * Local cancellation first; the remote cancelDeepScanJunk is tried only with a bound service,
     * and its failure is logged.
     */
    @Override
    public void cancel() {
        super.cancel();
        if(boostService==null) return;
        try {
            boostService.cancelDeepScanJunk();
        } catch (Exception ignore) {
            Logger.debug( "err:" + ignore.getMessage() );
        }
    }

    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            /* Initialize data */
            List<HSBoost> list = AppUtils.getInstalledBoosts(includedPkgs,excludedPkgs);
            final int total = list.size();
            try {
                if (list.size() < 1) {
                    notifyCompleted(new ArrayList<HSBoost>(), 0);
                    return;
                }

                for (final HSBoost boost : list) {

                    if (!isRunning) return;

                    CacheSizeTask sizeTask = new CacheSizeTask(new AppInfoTask.Callback() {
                        @Override
                        public void onProgress(ScanProgress progress) {  }

                        @Override
                        public void onResult(List<HSBoost> results) {
                            startTime += boost.getApp().getSize();
                            processedCount++;
                            scannedApps.add(boost);
                            notifyProgress(processedCount, total, boost);
                            Logger.debug(processedCount + "/" + total + " pkg:" + boost.getApp().getPackageName() + " size:" + startTime);
                            if (processedCount == total) {
                                Collections.sort(scannedApps, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareSizes((HSBoost) o1, (HSBoost) o2);
                                    }

                                    public int compareSizes(HSBoost item1, HSBoost item2) {
                                        return (int) (item2.getApp().getSize() - item1.getApp().getSize());
                                    }
                                });
                                Logger.verbose("deep Scan Junk onCompleted");
                                notifyCompleted(scannedApps, startTime);

                            }
                        }

                        @Override
                        public void onCompleted() {

                        }
                    },boost);
                    sizeTask.execute();
                    runningTasks.add(sizeTask);
                }
            } catch (Exception ignore) { ignore.printStackTrace(); }
        }
    };

}
