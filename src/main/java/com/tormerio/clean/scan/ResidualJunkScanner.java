/*
 * Finds leftover files on external storage, either on a named worker thread that runs an
 * ExternalStorageScanTask or through the boost service's deepScanResidual. Both paths report
 * through the inherited notifyProgress and notifyCompleted. The local path always reports a size
 * of zero, while the remote path passes on the size the service gives. cancel stops the inherited
 * work and then the remote residual scan.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.boost.ExternalStorageScanTask;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.commons.utils.Logger;
import com.tormerio.clean.utils.WorkerThread;

import java.util.List;

public class ResidualJunkScanner extends PkgListBase {
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            final ExternalStorageScanTask task = new ExternalStorageScanTask(new AppInfoTask.Callback() {
                @Override
                public void onProgress(final ScanProgress progress) {
                    notifyProgress(progress.current, progress.total, progress.boost);
                }

                @Override
                public void onResult(final List<HSBoost> scannedBoosts) {
                    Logger.debug("deep Scan Junk onCompleted");
                    // The size is zero here because the local task supplies no total.
                    notifyCompleted(scannedBoosts, 0);
                }

                @Override
                public void onCompleted() {
                }
            });
            task.execute();
            // The started task is kept in the inherited runningTasks list.
            runningTasks.add(task);
        }
    };

    @Override
    protected void startScan() {
        if (prepareRun()) {
            return;
        }
        Logger.debug("Scan Residual Junk");
        // The worker thread is made on first use and reused by later scans.
        if (utils == null) {
            utils = new WorkerThread("ResidualJunkScanThread");
        }
        utils.post(scanRunnable);
    }

    @Override
    public void bindBoostService() {
        super.bindBoostService();

        if (boostService == null) {
            return;
        }
        // As in startScan, a true result from prepareRun stops the scan before the service is
        // called.
        if (prepareRun()) {
            return;
        }
        try {
            boostService.deepScanResidual(new IBoostListener.BoostListenerStub() {
                @Override
                public void onBoostItem(final int current, final int total, final HSBoost boost) {
                    notifyProgress(current, total, boost);

                }

                @Override
                public void onItemsScanned(final List<HSBoost> boosts, final long size) {
                    notifyCompleted(boosts, size);
                }
            });
        } catch (final Exception e) {
            Logger.info("err:" + e.getMessage());
            // On a remote failure the current scannedApps list is reported with size zero, so
            // listeners still get a completion.
            notifyCompleted(scannedApps, 0);
        }
    }

    @Override
    public void cancel() {
        super.cancel();

        if (boostService == null) {
            return;
        }
        try {
            boostService.cancelDeepScanResidual();
        } catch (final Exception e) {
            Logger.info("err:" + e.getMessage());
        }
    }
}
