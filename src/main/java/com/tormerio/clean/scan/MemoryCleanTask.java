/*
 * Kills the processes of a list of app items and reports each one plus the summed app size. It
 * uses a ProcessKillTask here or the bound service's deepCleanMemory. The included and excluded
 * package lists from PkgListBase go with each run: locally as the worker's keep and skip packages,
 * remotely as two set calls made before the clean call. The item list is kept in items, so start,
 * startScan and bindBoostService can repeat a run.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.boost.ProcessKillTask;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.commons.utils.Logger;

import java.util.List;

public class MemoryCleanTask extends PkgListBase {

    /**
     * Written by every entry point and by addItems; read by cleanStoredMemory, startScan and
     * bindBoostService.
     */
    List<HSBoost> items;

    public void cleanStoredMemory() {
        cleanMemory(items);
    }

    /**
     * Gives the apps that the next start() kills, in place of the ones given before.
     */
    public void addItems(List<HSBoost> items) {
        this.items = items;
    }

    /**
     * Kills the apps given to addItems in this process (all running apps when none were given).
     */
    public void start() {
        cleanStoredMemory();
    }
    public void cleanMemory(List<HSBoost> items) {
        this.items = items;
        // items is stored before prepareRun is checked, so a call that stops early still replaces
        // the stored list.
        if (prepareRun(  )) return;

        Logger.info( "clean Memory");

        // After construction the worker is cast back to ProcessKillTask to receive the keep and
        // skip lists; that has to happen before execute below.
        worker = new ProcessKillTask(items, new AppInfoTask.Callback() {
            @Override
            public void onProgress(ScanProgress progress) {
                // Example: apps with sizes 64 and 36 bring startTime to 100, reported with
                // scannedApps when the worker finishes.
                startTime += progress.boost.getApp().getSize();
                processedCount = progress.current;
                scannedApps.add(progress.boost);

                notifyProgress(progress.current, progress.total, progress.boost);
            }

            @Override
            public void onResult(List<HSBoost> appInfoList) {
                Logger.verbose("clean Memory onCompleted");
                notifyCompleted(scannedApps, startTime);
            }

            @Override
            public void onCompleted() {

            }
        });
         ( (ProcessKillTask) worker ).setKeepPackages(includedPkgs);
         ( (ProcessKillTask) worker ).setSkipPackages(excludedPkgs);

        worker.execute();
    }
    @Override
    protected void startScan() {
        cleanMemory(items);
    }
    protected void setAndCleanMemory(List<HSBoost> items) {
        this.items = items;
        cleanMemory(items);
    }
    @Override
    public void bindBoostService() {
        cleanMemoryItems(items);
    }
    public void cleanMemoryItems(List<HSBoost> items) {
        this.items = items;
        super.bindBoostService();
        // If no service is bound after the base binding, the call returns without any report.
        if(boostService==null) return;
        if (prepareRun(  )) return;

        try {
            // Both lists are sent before deepCleanMemory, because CleanServiceClient stores them
            // on its memory clean task, and that task reads them when it builds its worker.
            boostService.setMemoryCleanIncludedPackages(includedPkgs);
            boostService.setMemoryCleanExcludedPackages(excludedPkgs);
            boostService.deepCleanMemory(items, new IBoostListener.BoostListenerStub() {

                @Override
                public void onBoostItem(int processedCount, int total, HSBoost app) {
                    notifyProgress(processedCount, total, app);
                }

                @Override
                public void onItemsScanned(List<HSBoost> results, long dataSize) {
                    Logger.debug("onCompleted");
                    notifyCompleted(results, dataSize);
                }

            });
        } catch (Exception ignore) {
            Logger.debug( "err:" + ignore.getMessage() );
            // On a remote failure the completion reports the current scannedApps with a size of
            // zero.
            notifyCompleted(scannedApps, 0);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if(boostService==null) return;
        try {
            boostService.cancelDeepCleanMemory();
        } catch (Exception ignore) {
            Logger.debug( "err:" + ignore.getMessage() );
        }
    }
}
