/*
 * Cleans the external caches of a list of app items and reports each cleaned item plus a final
 * size total. Locally it runs an ExternalCacheTask worker that adds up each item's external cache
 * size in startTime and collects the items in scannedApps. Remotely it relays the service's
 * per-item and final reports unchanged. Either route stops early when prepareRun returns true.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.boost.ExternalCacheTask;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Cleans external caches either in this process (cleanExternalCache) or through the bound service
 * (cleanExternalCacheItems).
 */
public class ExternalCacheCleanTask extends BoostTaskBase {

    /**
     * Holds the list last given to an entry point. startScan and bindBoostService reuse it, so a
     * repeat run cleans the same items.
     */
    private List<HSBoost> items;

    public void cleanExternalCache(List<HSBoost> items) {
        this.items = items;

        // A null list means every installed app, fetched with empty filter lists. The field stays
        // null, so each later startScan fetches the installed list again.
        if(items==null){
            List<String> excludes = new ArrayList<String>();
            List<String> includes = new ArrayList<String>();
            items = AppUtils.getInstalledBoosts(excludes, includes);
        }

        // prepareRun is checked after the null substitution, so the installed-app lookup runs even
        // when this call then stops early.
        if (prepareRun(  ))
            return;

        Logger.info("clean External Cache");

        worker = new ExternalCacheTask(items, new AppInfoTask.Callback() {
            @Override
            public void onProgress(ScanProgress progress) {
                // Example: external caches of 300 and 200 bring startTime to 500, the size later
                // sent with notifyCompleted.
                startTime += progress.boost.getApp().getExternalCacheSize();
                processedCount = progress.current;
                scannedApps.add(progress.boost);
                notifyProgress(progress.current, progress.total, progress.boost);
                Logger.debug(processedCount + "/" + progress.total + " pkg:" + progress.boost.getApp().getPackageName() + " size:" + startTime);
            }

            @Override
            public void onResult(List<HSBoost> appInfoList) {
                Logger.verbose("clean External Cache onCompleted");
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
        cleanExternalCache(items);
    }

    protected void setItemsAndClean(List<HSBoost> items) {
        this.items = items;
        cleanExternalCache(items);
    }

    @Override
    public void bindBoostService() {
        cleanExternalCacheItems(this.items);
    }
    /**
     * The base binding runs first. When no service is bound afterwards, the call returns without
     * sending any progress or completion report.
     */
    public void cleanExternalCacheItems(List<HSBoost> items) {
        this.items = items;
        super.bindBoostService();
        if(boostService==null) return;
        if (prepareRun(  )) return;

        try {
            boostService.cleanExternalCache(items, new IBoostListener.BoostListenerStub() {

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
            // A remote failure is logged and reported as an empty completion.
            Logger.debug( "err:" + ignore.getMessage() );
            notifyCompleted(new ArrayList<HSBoost>(), 0);
        }
    }

    /**
     * Local cancellation runs first. The remote cancel is attempted only when a service is bound,
     * and a failure there is logged and ignored.
     */
    @Override
    public void cancel() {
        super.cancel();
        if(boostService==null) return;
        try {
            boostService.cancelCleanExternalCache();
        } catch (Exception ignore) {
            Logger.debug( "err:" + ignore.getMessage() );
        }
    }
}
