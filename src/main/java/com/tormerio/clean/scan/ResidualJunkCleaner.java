/*
 * Deletes residual junk for a given list of boost entries, either in this process through a
 * ResidualCleanTask or through the remote boost service's cleanResidual. Every entry point stores
 * the list in the boosts field, so startScan and bindBoostService, which take no argument, reuse
 * the last list given. Local progress adds each entry's cache size to startTime and collects
 * entries in scannedApps, while the remote path relays the service's own counts and total. cancel
 * ends the inherited work and then asks the service to stop cleaning.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.boost.ResidualCleanTask;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ResidualJunkCleaner extends BoostTaskBase {

    private List<HSBoost> boosts;

    @Override
    protected void startScan() {
        // Uses the list stored by the last cleanJunk, resetAndClean or startCleanInMultiProcess
        // call; before any of these it is null and nothing runs.
        cleanJunk(boosts);
    }

    protected void resetAndClean(final List<HSBoost> cleanableBoosts) {
        boosts = cleanableBoosts;
        cleanJunk(cleanableBoosts);
    }

    /**
     * 在主进程里面删除残留垃圾
     */
    public void cleanJunk(final List<HSBoost> boosts) {
        this.boosts = boosts;
        // A null list starts nothing and sends no completion.
        if (boosts != null) {
            if (prepareRun()) {
                return;
            }
            Logger.debug("clean residual junk");
            worker = new ResidualCleanTask(boosts, new AppInfoTask.Callback() {
                @Override
                public void onProgress(final ScanProgress progress) {
                    // The freed size builds up in startTime: entries of 2048 and 512 bytes give
                    // 2560.
                    startTime += progress.boost.getApp().getCacheSize();
                    processedCount = progress.current;
                    scannedApps.add(progress.boost);
                    notifyProgress(progress.current, progress.total, progress.boost);
                    Logger.info(processedCount + "/" + progress.total + " pkg:" + progress.boost.getApp().getPackageName() + " size:" + startTime);
                }

                @Override
                public void onResult(final List<HSBoost> scannedBoosts) {
                    Logger.debug("clean residual junk onCompleted");
                    // Reports the collected entries and the summed total, not the list the task
                    // returns.
                    notifyCompleted(scannedApps, startTime);
                }

                @Override
                public void onCompleted() {
                }
            });
            worker.execute();
        }
    }

    @Override
    public void bindBoostService() {
        // This override has no list argument, so it reuses the stored one.
        startCleanInMultiProcess(boosts);
    }

    public void startCleanInMultiProcess(final List<HSBoost> boosts) {
        // Stored before binding so that a later startScan works on this list.
        this.boosts = boosts;

        super.bindBoostService();

        if (boostService == null) {
            return;
        }
        if (prepareRun()) {
            return;
        }
        try {
            boostService.cleanResidual(boosts, new IBoostListener.BoostListenerStub() {
                @Override
                public void onBoostItem(final int current, final int total, final HSBoost boost) {
                    notifyProgress(current, total, boost);
                }

                @Override
                public void onItemsScanned(final List<HSBoost> scannedBoosts, final long size) {
                    notifyCompleted(scannedBoosts, size);
                }
            });
        } catch (final Exception e) {
            Logger.info("err:" + e.getMessage());
            // Errors still end the run, with an empty result and zero size.
            notifyCompleted(new ArrayList<HSBoost>(), 0);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (boostService == null) {
            return;
        }
        try {
            // Failure to reach the service is only logged.
            boostService.cancelCleanResidual();
        } catch (final Exception e) {
            Logger.info("err:" + e.getMessage());
        }
    }
}
