/*
 * Holds the run state shared by the scanners and their link to BoostService. prepareRun admits one
 * run at a time, the notify methods deliver progress and one completion to each registered
 * callback on its handler, and resetState and cancel stop local work. Binding is asynchronous:
 * bindService stores an action that onServiceConnected runs once, which is how bindBoostService
 * and cancel resume after the service is connected.
 */
package com.tormerio.clean.scan;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.clean.CleanManager.BoostCallback;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.IBoostService;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.service.BoostService;
import com.tormerio.commons.utils.Logger;
import com.tormerio.clean.utils.WorkerThread;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BoostTaskBase {

    protected AppInfoTask worker;
    protected WorkerThread utils;
    protected final ConcurrentHashMap<BoostCallback, Handler> callbacks = new ConcurrentHashMap<>();
    protected List<HSBoost> scannedApps = new ArrayList();
    /**
     * Written from the scan thread and iterated in resetState; a copy-on-write list allows both
     * without locking.
     */
    protected volatile List<AppInfoTask> runningTasks = new CopyOnWriteArrayList<>();
    protected volatile boolean isRunning = false;
    protected volatile long startTime = 0l;
    protected volatile int processedCount = 0;

    public void bindBoostService() {
        // If not bound, this binds and returns with boostService still null; on connection it runs
        // again, and overrides continue past their super call.
        if (boostService == null) {
            bindService(new Runnable() {
                @Override
                public void run() {
                    bindBoostService();
                }
            });
        }
    }

    protected void bindService(Runnable afterConnected) {
        // Only the latest pending action is kept; an earlier one that has not run yet is replaced.
        this.afterConnected = afterConnected;
        Intent intent = new Intent(AppContextHolder.getContext(), BoostService.class);
        AppContextHolder.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void registerCallback(BoostCallback callback, Handler handler) {
        synchronized (callbacks) {
            callbacks.put(callback, handler == null ? new Handler(Looper.getMainLooper()) : handler);
        }
    }

    public void unregisterCallback(BoostCallback callback) {
        synchronized (callbacks) {
            // A null callback is ignored. Removing the last callback cancels the run, since no one
            // is left to hear it.
            if (callback != null) {
                callbacks.remove(callback);
                Logger.debug("callbackListenerMap:" + callbacks.size());
                if (callbacks.size() == 0) {
                    cancel();
                }
            }
        }
    }

    public boolean prepareRun() {
        // A true result means a run is already active and the caller must return; false means
        // counters and results were reset and the run is now marked active.
        if (isRunning) {
            return true;
        }
        startTime = 0l;
        processedCount = 0;
        scannedApps.clear();
        isRunning = true;
        return false;
    }

    protected void notifyProgress(final int processed, final int total, final HSBoost boost) {
        if (isRunning) {
            synchronized (callbacks) {
                // keySet() is called through the Map type, not ConcurrentHashMap's own signature
                Set<BoostCallback> keySet = ((AbstractMap<BoostCallback, Handler>) callbacks).keySet();
                for (final BoostCallback callback : keySet) {
                    Handler handler = callbacks.get(callback);
                    // Called directly when already on the handler's thread, otherwise posted to
                    // it; registerCallback substitutes the main handler for null, so a handler is
                    // present.
                    if (handler.getLooper() == Looper.myLooper()) {
                        callback.onBoostItem(processed, total, boost);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onBoostItem(processed, total, boost);
                            }
                        });
                    }
                }
            }
        }
    }

    protected void notifyCompleted(final List boostItems, final long startTime) {
        if (isRunning) {
            synchronized (callbacks) {
                Set<BoostCallback> keySet = ((AbstractMap<BoostCallback, Handler>) callbacks).keySet();
                for (final BoostCallback callback : keySet) {
                    Handler handler = callbacks.get(callback);
                    if (handler.getLooper() == Looper.myLooper()) {
                        // Each callback is removed once told, so it receives a single completion
                        // and must register again for a later run.
                        callbacks.remove(callback);
                        callback.onItemsScanned(boostItems, startTime);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callbacks.remove(callback);
                                callback.onItemsScanned(boostItems, startTime);
                            }
                        });
                    }
                }
            }
        }
        // Cleared even when no run was active.
        isRunning = false;
    }

    protected void resetState() {
        isRunning = false;
        // Cancels the single worker and every per-app task, ignoring failures, then drops
        // callbacks so nothing of this run is reported.
        if (worker != null) {
            worker.cancel(true);
        }
        for (AppInfoTask task : runningTasks) {
            if (task != null) {
                try {
                    task.cancel(true);
                } catch (Exception e) {
                }
            }
        }
        runningTasks.clear();
        callbacks.clear();
    }

    public void cancel() {
        resetState();
        Logger.debug("cancel:" + boostService);
        // When unbound, this binds and runs cancel again once connected, so a subclass's
        // service-side cancel also takes place.
        if (boostService == null) {
            bindService(new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            });
        }
    }

    /**
     * Set on connection and cleared on disconnection; null means calls must wait for binding.
     */
    protected IBoostService boostService = null;

    private IBinder binder = new Binder();
    private Runnable afterConnected = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            boostService = null;
            Logger.info("iBoostService onServiceDisconnected:" + boostService);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boostService = IBoostService.BoostServiceStub.asInterface(service);
            Logger.info("iBoostService Connected:" + boostService);
            try {
                // The local binder is handed to the service; a RemoteException here is logged and
                // the pending action still runs.
                boostService.registerBinder(binder);
                binder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Logger.debug("died?");

                    }
                }, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (afterConnected != null) {
                Logger.debug("runAfterServiceConnected");
                // Runs once and is then cleared, so a later reconnection does not repeat it.
                afterConnected.run();
                afterConnected = null;
            }
        }
    };

    public String getProcessName() {
        Context context = AppContextHolder.getContext();
        // Falls back to the package name when the current pid is not found among running
        // processes.
        String currentProcName = context.getPackageName();
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    currentProcName = appProcess.processName;
                    break;
                }
            }
        }
        return currentProcName;
    }

    abstract void startScan();


}
