/*
 * Finds the files under a path, down to a given depth, that match a list of extensions, and
 * reports each match plus the summed size of all matches. The path, depth and extensions are kept
 * in fields that startScan(String, int, List) sets. The local scan, which uses the boost package's
 * FileScanTask, and the remote deepScanFile call both read those fields.
 */
package com.tormerio.clean.scan;

import android.text.TextUtils;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.commons.utils.Logger;

import java.util.List;

public class FileScanTask extends BoostTaskBase{
    private String scanPath;
    private List<String> extensions;
    /**
     * Default depth, used until startScan(String, int, List) replaces it.
     */
    private int scanDepth = 4;


    public void scanFiles(){
        if(prepareRun()) return;

        // A missing path only logs a warning; the scan still starts with it.
        if(TextUtils.isEmpty(scanPath)){
            Logger.warn("need set scanPath");
        }
        // Warns only; with no extensions the scan matches nothing.
        if(extensions==null || extensions.size() == 0) {
            Logger.warn("need set extensions");
        }
        Logger.info("scan File - scanPath:" + scanPath + " scanDepth:" + scanDepth + " extensions:" + extensions);

        // The name is fully qualified because this class has the same simple name, FileScanTask.
        worker = new com.tormerio.clean.boost.FileScanTask(scanPath, scanDepth, extensions, new AppInfoTask.Callback() {

            @Override
            public void onProgress(ScanProgress progress) {

                // Example: matches of 1024 and 2048 bring startTime to 3072, which is sent as the
                // total to notifyCompleted.
                startTime += progress.boost.getFile().getSize();
                processedCount = progress.current;
                scannedApps.add(progress.boost);
                notifyProgress(progress.current, progress.total, progress.boost);
            }

            @Override
            public void onResult(List<HSBoost> appInfoList) {
                Logger.verbose("scan File onCompleted");
                notifyCompleted(scannedApps, startTime);
            }

            @Override
            public void onCompleted() {

            }
        });

        worker.execute();
    }
    /**
     * All three fields are overwritten, including the depth, so passing 0 replaces the default of
     * 4.
     */
    public void startScan(String scanPath, int scanDepth, List<String> extensions) {
        this.scanPath = scanPath;
        this.scanDepth = scanDepth;
        this.extensions = extensions;
        startScan();
    }

    @Override
    protected void startScan() {
        scanFiles();
    }
    /**
     * Takes no arguments, so the service receives the values that startScan(String, int, List)
     * already stored. If no service is bound after the base binding, nothing is reported.
     */
    @Override
    public void bindBoostService() {

        if(TextUtils.isEmpty(scanPath)){
            Logger.warn("need set scanPath");
        }
        if(extensions==null || extensions.size() == 0) {
            Logger.warn("need set extensions");
        }
        super.bindBoostService();
        if(boostService==null) return;
        if(prepareRun()) return;

        try {
            boostService.deepScanFile(scanPath, scanDepth, extensions, new IBoostListener.BoostListenerStub() {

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
            // On failure the completion carries scannedApps as it stands, with a size of zero.
            notifyCompleted(scannedApps, 0);
        }
    }

    /**
     * Local cancellation comes first. The remote cancel is tried only when a service is bound, and
     * a failure there is only logged.
     */
    @Override
    public void cancel() {
        super.cancel();
        if(boostService==null) return;
        try {
            boostService.cancelDeepScanFile();
        } catch (Exception ignore) {
            Logger.debug( "err:" + ignore.getMessage() );
        }
    }
}
