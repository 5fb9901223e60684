/*
 * Cleans a list of junk items and reports each one plus the summed size of all of them. It uses a
 * JunkCleanupTask here or the bound service's deepCleanJunk. The list is kept in junkItems, so
 * startScan and bindBoostService rerun with whatever list the last entry point stored.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.boost.JunkCleanupTask;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class JunkCleanTask extends BoostTaskBase {

    List<HSBoost> junkItems;

    /**
     * The list is stored before prepareRun is checked, so even a call that stops early replaces
     * the list that later runs use.
     */
    public void cleanJunk(List<HSBoost> junkItems) {
        this.junkItems = junkItems;
        if (prepareRun(  ))
            return;

        Logger.info("clean Junk");

        worker = new JunkCleanupTask(junkItems, new AppInfoTask.Callback() {
            @Override
            public void onProgress(ScanProgress progress) {
                // Running size total: items of 120 and 80 give 200, which is reported along with
                // scannedApps when the worker finishes.
                startTime += progress.boost.getApp().getSize();
                processedCount = progress.current;
                scannedApps.add(progress.boost);
                notifyProgress(progress.current, progress.total, progress.boost);
                Logger.debug(processedCount + "/" + progress.total + " pkg:" + progress.boost.getApp().getPackageName() + " size:" + startTime);
            }

            @Override
            public void onResult(List<HSBoost> appInfoList) {
                Logger.verbose("clean Junk onCompleted");
                notifyCompleted(scannedApps, startTime);
            }

            @Override
            public void onCompleted() {

            }
        });

        worker.execute();
    }

    @Override
    protected void startScan() {
        cleanJunk(junkItems);
    }
    protected void setJunkAndClean(List<HSBoost> items) {
        this.junkItems = items;
        cleanJunk(items);
    }
    @Override
    public void bindBoostService() {
        // Uses the stored list; the base binding happens inside cleanJunkItems.
        cleanJunkItems(junkItems);
    }

    public void cleanJunkItems(List<HSBoost> items) {
        this.junkItems = items;
        super.bindBoostService();
        // If no service is bound after the base binding, the call returns without any report.
        if(boostService==null) return;
        if (prepareRun(  )) return;

        try {
            boostService.deepCleanJunk(items, new IBoostListener.BoostListenerStub() {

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
            // A remote failure is reported as an empty list with size zero, not as the contents of
            // scannedApps.
            notifyCompleted(new ArrayList<HSBoost>(), 0L);
        }
    }

    /**
     * Local cancellation first, then the remote cancel, which is tried only when a service is
     * bound.
     */
    @Override
    public void cancel() {
        super.cancel();
        if(boostService==null) return;
        try {
            boostService.cancelDeepCleanJunk();
        } catch (Exception ignore) {
            Logger.debug( "err:" + ignore.getMessage() );
        }
    }
}
