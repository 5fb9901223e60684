/*
 * Deletes a list of file paths and reports each deleted file plus the summed size of all of them.
 * Locally it runs a FileDeleteTask; otherwise it sends the paths to the bound service's
 * deepCleanFile. Both routes read the paths field, so cleanPaths or a direct assignment must come
 * first.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.boost.FileDeleteTask;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.commons.utils.Logger;

import java.util.List;

public class FileCleanTask extends BoostTaskBase{
    /**
     * Package-visible so code in this package can set it before calling cleanFiles or
     * bindBoostService; cleanPaths sets it and then runs the local route.
     */
    List<String> paths;
    public void cleanFiles(){
        if(prepareRun()) return;
        // A null or empty list only logs a warning; the worker is still built and run with that
        // same list.
        if(paths==null||paths.size() == 0) {
            Logger.warn("need set clean File Path list");
        }
        Logger.info("clean File");

        worker = new FileDeleteTask(paths, new AppInfoTask.Callback() {
            @Override
            public void onProgress(ScanProgress progress) {
                // Only the size total and scannedApps change here. The count passed on is
                // progress.current itself. Example: files of 40 and 60 leave a total of 100.
                startTime += progress.boost.getFile().getSize();
                scannedApps.add(progress.boost);
                notifyProgress(progress.current, progress.total, progress.boost);
            }

            @Override
            public void onResult(List<HSBoost> appInfoList) {
                Logger.verbose("clean File onCompleted");
                // startTime is used as a running byte total of the deleted files.
                notifyCompleted(scannedApps, startTime);
            }

            @Override
            public void onCompleted() {

            }
        });

        worker.execute();
    }
    public void cleanPaths(List<String> params){
        paths =params;
        startScan();
    }

    @Override
    protected void startScan() {
        cleanFiles();
    }

    @Override
    public void bindBoostService() {
        // Gives the same warning as cleanFiles, and the list is still sent to the service
        // afterwards.
        if(paths==null||paths.size() == 0) {
            Logger.warn("need set clean File Path list");
        }
        super.bindBoostService();
        // With no service bound after the base binding, the call ends without any report.
        if(boostService==null) return;
        if(prepareRun()) return;

        try {
            boostService.deepCleanFile(paths, new IBoostListener.BoostListenerStub() {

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
            // On a remote failure the completion reports whatever scannedApps currently holds,
            // with a size of zero.
            notifyCompleted(scannedApps, 0);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if(boostService==null) return;
        try {
            boostService.cancelDeepCleanFile();
        } catch (Exception ignore) {
            Logger.debug( "err:" + ignore.getMessage() );
        }
    }
}
