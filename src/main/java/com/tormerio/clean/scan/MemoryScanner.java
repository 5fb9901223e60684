/*
 * Scans running apps for memory use, either in this process through a RunningAppMemoryTask worker
 * or, after bindBoostService, through a remote boost service whose callbacks are passed on. Both
 * paths report progress with notifyProgress and the final result with notifyCompleted, both
 * inherited from PkgListBase. The local path adds each reported app's cache size to the inherited
 * startTime field and appends the app to scannedApps, so these grow across callbacks. cancel stops
 * the inherited work first and then asks the service to cancel its deep memory scan.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.boost.MemoryInfoTask;
import com.tormerio.clean.boost.RunningAppMemoryTask;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemoryScanner extends PkgListBase {

    @Override
    protected void startScan() {
        scanMemory();
    }

    public void scanMemory() {
        // When prepareRun returns true, no scan is started here.
        if (prepareRun()) {
            return;
        }
        Logger.debug("scan Memory");
        worker = new RunningAppMemoryTask(includedPkgs, excludedPkgs, new AppInfoTask.Callback() {
            @Override
            public void onProgress(final ScanProgress progress) {
                // startTime is used as a running byte total: two apps with cache sizes 100 and 250
                // leave it at 350, which onResult then reports.
                startTime += progress.boost.getApp().getCacheSize();
                // processedCount takes the task's own counter instead of counting callbacks here.
                processedCount = progress.current;
                scannedApps.add(progress.boost);
                notifyProgress(progress.current, progress.total, progress.boost);
                Logger.info(processedCount + "/" + progress.total + " pkg:" + progress.boost.getApp().getPackageName() + " size:" + startTime);
            }

            @Override
            public void onResult(final List<HSBoost> scannedBoosts) {
                Logger.debug("scan Memory onCompleted");
                // The list the task passes in is not used; the collected scannedApps and the
                // summed startTime are reported instead.
                notifyCompleted(scannedApps, startTime);
            }

            @Override
            public void onCompleted() {
            }
        });
        worker.execute();
    }

    /**
     * Per-app variant that starts one MemoryInfoTask for each running package and finishes when
     * the number of results reaches the list size.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            final List<HSBoost> boosts = AppUtils.getRunningBoostsExcluding(includedPkgs, excludedPkgs);
            final int total = boosts.size();
            try {
                // With no packages no task would ever call back, so completion is reported at once
                // with an empty list and zero.
                if (boosts.size() < 1) {
                    notifyCompleted(new ArrayList<>(), 0);
                    return;
                }
                for (final HSBoost boost : boosts) {
                    // Checked before each task starts, so after a cancel no further tasks start,
                    // but tasks already executing keep running.
                    if (!isRunning) return;

                    final MemoryInfoTask task = new MemoryInfoTask(new AppInfoTask.Callback() {
                        @Override
                        public void onProgress(final ScanProgress progress) {
                        }

                        @Override
                        public void onResult(final List<HSBoost> scannedBoosts) {
                            startTime += boost.getApp().getCacheSize();
                            processedCount++;
                            scannedApps.add(boost);
                            notifyProgress(processedCount, total, boost);
                            Logger.info(processedCount + "/" + total + " pkg:" + boost.getApp().getPackageName() + " size:" + startTime);
                            // Only the result that brings processedCount up to total sorts and
                            // reports; with 3 packages, the third onResult does this.
                            if (processedCount == total) {
                                Collections.sort(scannedApps, new Comparator() {
                                    @Override
                                    public int compare(final Object lhs, final Object rhs) {
                                        return compareBoosts((HSBoost) lhs, (HSBoost) rhs);
                                    }

                                    public int compareBoosts(final HSBoost lhs, final HSBoost rhs) {
                                        // Sorts in descending order of cache size: sizes 10 and 40
                                        // give 40 - 10 = 30, which is above zero, so the 40 entry
                                        // comes first.
                                        return (int) (rhs.getApp().getCacheSize() - lhs.getApp().getCacheSize());
                                    }
                                });
                                Logger.debug("deep Scan Memory onCompleted");
                                notifyCompleted(scannedApps, startTime);
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    }, boost);
                    task.execute();
                    runningTasks.add(task);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void bindBoostService() {
        super.bindBoostService();
        Logger.info("startInMultiProcess");

        // If boostService is still null after the base call, nothing is scanned and no completion
        // is sent.
        if (boostService == null) {
            Logger.info("iBoostService:" + boostService);
            return;
        }

        if (prepareRun()) {
            return;
        }
        try {
            // The package filters are sent before deepScanMemory so that the remote scan uses
            // them.
            boostService.setIncludedPackages(includedPkgs);
            boostService.setExcludedPackages(excludedPkgs);
            boostService.deepScanMemory(new IBoostListener.BoostListenerStub() {
                @Override
                public void onBoostItem(final int current, final int total, final HSBoost boost) {
                    // Remote progress is passed straight through; counts and sizes come from the
                    // service, not from startTime.
                    notifyProgress(current, total, boost);
                }

                @Override
                public void onItemsScanned(final List<HSBoost> scannedBoosts, final long size) {
                    notifyCompleted(scannedBoosts, size);
                }
            });
        } catch (final Exception e) {
            Logger.info("err:" + e.getMessage());
            // A failed remote call still ends the scan, with an empty list and zero, so listeners
            // are not left waiting.
            notifyCompleted(new ArrayList<>(), 0);
        }
    }


    @Override
    public void cancel() {
        super.cancel();
        if (boostService == null) {
            return;
        }
        try {
            // Failure to reach the service is only logged; the local cancel has already run.
            boostService.cancelDeepScanMemory();
        } catch (final Exception e) {
            Logger.info("err:" + e.getMessage());
        }
    }
}
