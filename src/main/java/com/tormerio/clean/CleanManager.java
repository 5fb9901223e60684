/*
 * Each scan and clean task is created once, when the class loads, and reached through
 * getInstance(). The fields are public and not final, so any caller can replace a task, and every
 * later getInstance() user then sees the replacement. BoostCallback and AccessibilityCallback have
 * the same methods as IBoostListener and IAccessibilityListener, minus RemoteException, so code in
 * the same process can take the same events without Binder.
 */
package com.tormerio.clean;

import com.tormerio.clean.scan.AppInfoScanner;
import com.tormerio.clean.scan.ExternalCacheCleanTask;
import com.tormerio.clean.scan.FileCleanTask;
import com.tormerio.clean.scan.FileScanTask;
import com.tormerio.clean.scan.JunkCleanTask;
import com.tormerio.clean.scan.JunkScanTask;
import com.tormerio.clean.scan.MemoryCleanTask;
import com.tormerio.clean.scan.MemoryScanner;
import com.tormerio.clean.scan.RemoteBoostScanner;
import com.tormerio.clean.scan.ResidualJunkCleaner;
import com.tormerio.clean.scan.ResidualJunkScanner;
import com.tormerio.clean.scan.ServiceBoostScanner;

import java.util.List;

/**
 * Process-wide singleton that holds one shared instance of each scan and clean task.
 */
public class CleanManager {
    /**
     * Built eagerly during class initialization, so getInstance() needs no locking and never
     * returns null.
     */
    private static final CleanManager instance = new CleanManager();

    /**
     * Private, so this class is the only place an instance can be made.
     */
    private CleanManager() {
    }

    public static CleanManager getInstance() {
        return instance;
    }


    /**
     * Every task field is public and mutable. Assigning a new task here changes it for every
     * caller of getInstance().
     */
    public MemoryScanner memoryScanner = new MemoryScanner();

    public MemoryCleanTask memoryCleanTask = new MemoryCleanTask();

    public JunkCleanTask junkCleanTask = new JunkCleanTask();

    public ExternalCacheCleanTask externalCacheCleanTask = new ExternalCacheCleanTask();

    public ResidualJunkCleaner residualJunkCleaner = new ResidualJunkCleaner();

    public ResidualJunkScanner residualJunkScanner = new ResidualJunkScanner();

    public JunkScanTask junkScanTask = new JunkScanTask();


    public FileScanTask fileScanTask = new FileScanTask();

    public FileCleanTask fileCleanTask = new FileCleanTask();


    public AppInfoScanner appInfoScanner = new AppInfoScanner();


    public RemoteBoostScanner forceStopTask = new RemoteBoostScanner();


    public ServiceBoostScanner clearCacheTask = new ServiceBoostScanner();


    /**
     * Same methods as IBoostListener, without RemoteException, for in-process listeners.
     */
    public static interface BoostCallback {
        public void onItemsScanned(List<HSBoost> itemList, long size);

        public void onBoostItem(int count, int total, HSBoost boost);
    }

    /**
     * Same methods as IAccessibilityListener, without RemoteException, for in-process listeners.
     */
    public static interface AccessibilityCallback {
        public void onWindowChanged(String pkg);

        public void onProgress(int memory, int count, String pkg);

        public void onFinished();
    }
}
