/*
 * Serves the remote boost interface by handing each incoming call to a task object that this
 * shared instance creates once and reuses. A run call first registers the caller's listener and
 * then starts its task. The listener is wrapped so that failures inside it are logged instead of
 * thrown. The matching cancel call resets that same task. Package include and exclude lists are
 * stored on the task that later reads them, so they have to arrive before the run call. Force-stop
 * and cache clearing take a separate accessibility listener type with its own wrapper.
 */
package com.tormerio.clean.scan;

import android.os.IBinder;
import android.os.RemoteException;

import com.tormerio.clean.CleanManager;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IAccessibilityListener;
import com.tormerio.clean.IBoostListener;
import com.tormerio.clean.IBoostService;
import com.tormerio.commons.utils.Logger;
import com.tormerio.clean.utils.WorkerThread;

import java.util.List;

public class CleanServiceClient extends IBoostService.BoostServiceStub{
    /**
     * Created on first use by getInstance; no other code here assigns it.
     */
    private static CleanServiceClient instance;
    /**
     * Assigned only inside the main-thread runnable that registerBinder posts, so it stays null
     * until that runnable has run.
     */
    private IBinder binder = null;
    /**
     * Every task field is built once per instance, and getInstance hands out a single instance, so
     * all remote callers share each task and any lists or state it keeps between calls.
     */
    private MemoryScanner memoryScanTask = new MemoryScanner();
    private MemoryCleanTask memoryTask = new MemoryCleanTask();

    private JunkCleanTask junkCleanTask = new JunkCleanTask();
    private ExternalCacheCleanTask externalCacheTask = new ExternalCacheCleanTask();
    private ResidualJunkCleaner residualCleanTask = new ResidualJunkCleaner();
    private AppInfoScanner appInfoScanTask = new AppInfoScanner();

    private JunkScanTask junkScanTask = new JunkScanTask();
    private ResidualJunkScanner residualScanTask = new ResidualJunkScanner();

    private FileScanTask fileScanTask = new FileScanTask();
    private FileCleanTask fileCleanTask = new FileCleanTask();

    /**
     * These two tasks take a CleanManager.AccessibilityCallback through setListener instead of a
     * boost callback through registerCallback.
     */
    private RemoteBoostScanner forceStopTask = new RemoteBoostScanner();
    private ServiceBoostScanner clearCacheTask = new ServiceBoostScanner();

    /**
     * Synchronized so two threads making the first call cannot each build an instance; every later
     * call returns the stored one.
     */
    public synchronized static CleanServiceClient getInstance() {
        if (instance == null) {
            instance = new CleanServiceClient();
        }
        return instance;
    }
    /**
     * The wrapped listener is registered before the scan starts, so it is in place for the first
     * progress report. FileScanTask.startScan stores the path, depth and extensions and then runs
     * the scan in this process.
     */
    @Override
    public void deepScanFile(String path, int depth, List<String> extensions, IBoostListener listener) {
        fileScanTask.registerCallback(wrapProgressListener(listener),null);
        fileScanTask.startScan(path,depth,extensions);

    }

    @Override
    public void cancelDeepScanFile() {
        // FileScanTask.cancel calls this remotely to reset the file scan task.
        fileScanTask.resetState();
    }

    /**
     * cleanPaths stores the list in the file clean task and deletes those paths here; each file
     * and the final byte total come back through the wrapped listener.
     */
    @Override
    public void deepCleanFile(List<String> paths, IBoostListener listener) {
        fileCleanTask.registerCallback(wrapProgressListener(listener),null);
        fileCleanTask.cleanPaths(paths);
    }

    /**
     * This method and the other cancel methods call resetState rather than the task's cancel,
     * whose overrides go on to call the remote cancel method on boostService.
     */
    @Override
    public void cancelDeepCleanFile() {
        fileCleanTask.resetState();
    }

    /**
     * These two lists reach the memory scanner only; the memory clean task has its own pair, set
     * by the next two methods, and the junk scanner has another.
     */
    @Override
    public void setIncludedPackages(List<String> packages) {
        memoryScanTask.setIncludedPkgs(packages);
    }

    @Override
    public void setExcludedPackages(List<String> packages) {
        memoryScanTask.setExcludedPkgs(packages);
    }

    /**
     * MemoryCleanTask.cleanMemory gives its included list to ProcessKillTask as keep packages and
     * its excluded list as skip packages when it builds the worker, so both lists must be set
     * before deepCleanMemory.
     */
    @Override
    public void setMemoryCleanIncludedPackages(List<String> packages) {
        memoryTask.setIncludedPkgs(packages);
    }

    @Override
    public void setMemoryCleanExcludedPackages(List<String> packages) {
        memoryTask.setExcludedPkgs(packages);
    }

    @Override
    public void deepScanMemory(IBoostListener listener) {
        memoryScanTask.registerCallback(wrapProgressListener(listener), null);
        memoryScanTask.startScan();
    }

    @Override
    public void cancelDeepScanMemory() {
        memoryScanTask.resetState();
    }

    /**
     * setAndCleanMemory replaces the clean task's stored items with this list and then kills those
     * processes here.
     */
    @Override
    public void deepCleanMemory(List<HSBoost> items, IBoostListener listener) {
        memoryTask.registerCallback(wrapProgressListener(listener),null);
        memoryTask.setAndCleanMemory(items);
    }

    @Override
    public void cancelDeepCleanMemory() {
        memoryTask.resetState();
    }

    @Override
    public void deepScanAppInfo(IBoostListener listener) {
        appInfoScanTask.registerCallback(wrapProgressListener(listener),null);
        appInfoScanTask.startScan();
    }

    @Override
    public void cancelDeepScanAppInfo() {
        // Resets the installed-app info scanner.
        appInfoScanTask.resetState();
    }



    /**
     * JunkScanTask.scanJunk passes both lists to InstalledAppJunkTask when the scan starts, so
     * they must be set before deepScanJunk.
     */
    @Override
    public void setJunkScanIncludedPackages(List<String> packages) {
        junkScanTask.setIncludedPkgs(packages);
    }

    @Override
    public void setJunkScanExcludedPackages(List<String> packages) {
        junkScanTask.setExcludedPkgs(packages);
    }


    @Override
    public void deepScanJunk(IBoostListener listener) {
        junkScanTask.registerCallback(wrapProgressListener(listener),null);
        junkScanTask.startScan();
    }

    /**
     * The junk package lists set above are stored on junkScanTask only, not on this residual
     * scanner.
     */
    @Override
    public void deepScanResidual(IBoostListener listener) {
        residualScanTask.registerCallback(wrapProgressListener(listener),null);
        residualScanTask.startScan();
    }

    @Override
    public void cancelDeepScanJunk() {
        junkScanTask.resetState();
    }


    @Override
    public void cancelDeepScanResidual() {
        // Resets the residual scanner.
        residualScanTask.resetState();
    }



    /**
     * setJunkAndClean keeps the list in the task, so a later startScan on the same task repeats
     * the clean with these items.
     */
    @Override
    public void deepCleanJunk(List<HSBoost> items, IBoostListener listener) {
        junkCleanTask.registerCallback(wrapProgressListener(listener),null);
        junkCleanTask.setJunkAndClean(items);
    }

    @Override
    public void cancelDeepCleanJunk() {
        junkCleanTask.resetState();
    }

    @Override
    public void cleanResidual(List<HSBoost> items, IBoostListener listener) {
        residualCleanTask.registerCallback(wrapProgressListener(listener),null);
        residualCleanTask.resetAndClean(items);
    }

    @Override
    public void cancelCleanResidual() {
        residualCleanTask.resetState();
    }

    /**
     * When items is null, ExternalCacheCleanTask cleans every installed app that
     * AppUtils.getInstalledBoosts returns.
     */
    @Override
    public void cleanExternalCache(List<HSBoost> items, IBoostListener listener) {
        externalCacheTask.registerCallback(wrapProgressListener(listener),null);
        externalCacheTask.setItemsAndClean(items);
    }

    @Override
    public void cancelCleanExternalCache() {
        externalCacheTask.resetState();
    }

    /**
     * packages must not be null, because its size is logged before the task starts. The wrapped
     * listener replaces any listener the force-stop task held before.
     */
    @Override
    public void forceStopApps(List<String> packages, IAccessibilityListener listener) {
        forceStopTask.setListener(wrapCallback(listener));
        Logger.debug("launchForceStopApps:"+packages.size());
        forceStopTask.launch(packages);
    }

    @Override
    public void cancelForceStopApps() {
        forceStopTask.resetState();
    }

    @Override
    public void clearCache(List<String> packages, IAccessibilityListener listener) {
        clearCacheTask.setListener(wrapCallback(listener));
        Logger.debug("launchClearCache"+packages.size());
        clearCacheTask.launch(packages);
    }

    @Override
    public void cancelClearCache() {
        clearCacheTask.resetState();
    }

    /**
     * Adapts the caller's accessibility listener to the local callback type. With a null listener
     * every event does nothing. An exception thrown by the listener is logged and dropped, so it
     * never reaches the code that reported the event.
     */
    private CleanManager.AccessibilityCallback wrapCallback(final IAccessibilityListener listener){
        return new CleanManager.AccessibilityCallback() {

            @Override
            public void onWindowChanged(String windowTitle) {
                Logger.debug("onFailed");
                if(listener!=null){
                    try {
                        listener.onWindowChanged(windowTitle);
                    } catch (Exception e) {
                        Logger.debug("err:"+e.getMessage());
                    }
                }
            }

            @Override
            public void onProgress(int progress, int total, String windowTitle) {
                if(listener!=null){
                    try {
                        listener.onProgress(progress,total,windowTitle);
                    } catch (Exception e) {
                        Logger.debug("err:"+e.getMessage());
                    }
                }
            }

            @Override
            public void onFinished() {
                Logger.debug("onCompleted---------------------:"+listener);
                if(listener!=null){
                    try {
                        listener.onFinished();
                    } catch (Exception e) {
                        Logger.debug("err:"+e.getMessage());
                    }
                }

            }
        };
    }


    /**
     * Adapts a boost listener the same way. Each event is forwarded only when the listener is
     * non-null, and any exception it throws is caught so it does not propagate back into the
     * reporting task.
     */
    private CleanManager.BoostCallback wrapProgressListener(final IBoostListener listener){

        return new CleanManager.BoostCallback() {

            @Override
            public void onBoostItem(int processedCount, int total, HSBoost app) {
                if(listener!=null){
                    try {
                        listener.onBoostItem(processedCount,total,app);
                    } catch (Exception e) {
                        // A failure in a per-item report prints a stack trace, while the
                        // completion report logs only the message.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onItemsScanned(List<HSBoost> scannedApps, long size) {
                // scannedApps must not be null, because size() is read before the null check on
                // the listener.
                Logger.debug("onCompleted:"+scannedApps.size()+" dataSize:"+size+" listener:"+listener);
                if(listener!=null){
                    try {
                        listener.onItemsScanned(scannedApps,size);
                    } catch (Exception e) {
                        Logger.debug("err:"+e.getMessage());
                    }
                }
            }
        };
    }

    /**
     * The work is posted to the main thread, so binder may still be unset when this method
     * returns. The death recipient only logs. linkToDeath throws RemoteException when the binder's
     * process has already died; that exception is printed and the binder stays assigned.
     */
    @Override
    public void registerBinder(final IBinder binder) {
        WorkerThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CleanServiceClient.this.binder = binder;
                try {
                    CleanServiceClient.this.binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Logger.debug("---------binderDied----------");
                        }
                    }, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
