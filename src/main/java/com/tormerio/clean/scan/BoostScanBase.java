/*
 * Drives a PageAutomator over a list of packages, one at a time, through the accessibility
 * service. launch checks and stores the list and installs the automator, scanNext opens the head
 * package, and the automator's listener calls processNext, which reports progress, drops the head,
 * goes back and schedules scanNext again after 500 ms. An empty list ends the run with
 * notifyCompleted. Callbacks in callbacks2 hear progress, then one error or completion, each on
 * its own handler.
 */
package com.tormerio.clean.scan;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormerio.clean.CleanManager.AccessibilityCallback;
import com.tormerio.clean.IAccessibilityListener;
import com.tormerio.clean.service.accessibility.AccessibilityKillService;
import com.tormerio.clean.service.accessibility.base.PageAutomator;
import com.tormerio.clean.utils.HandlerTimer;
import com.tormerio.commons.utils.Logger;

import java.util.AbstractMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BoostScanBase extends BoostTaskBase {
    protected PageAutomator service;
    /**
     * The caller's list is used as is and emptied by processNext, so it must be mutable.
     */
    protected List<String> pkgList;
    protected final ConcurrentHashMap<AccessibilityCallback, Handler> callbacks2 = new ConcurrentHashMap<>();

    public BoostScanBase(PageAutomator service) {
        this.service = service;
    }

    @Override
    void startScan() {
        launch(pkgList);
    }

    protected int totalCount;

    void launch(List<String> list) {
        // A second start while running is ignored, and the running list is kept.
        if (prepareRun()) {
            return;
        }
        this.pkgList = list;
        if (pkgList == null || pkgList.size() == 0) {
            notifyError("pkgList is empty");
            return;
        }
        Logger.debug("deepStartMode");
        // Fixed at the start, while processedCount grows as packages open; 3 packages give
        // progress 1/3, 2/3, 3/3 and then completion.
        totalCount = pkgList.size();
        processedCount = 0;
        // Without the accessibility service no Settings page can be driven, so the run ends with
        // an error instead of timing out on every package.
        if (AccessibilityKillService.getInstance() == null) {
            notifyError("accessibility service is off");
            return;
        }
        AccessibilityKillService.getInstance().setAutomator(service);
        scanNext();
    }

    protected void scanNext() {
        // Cleared by cancel, notifyError or notifyCompleted, which ends the chain.
        if (!isRunning) {
            return;
        }
        if (pkgList == null || pkgList.size() == 0) {
            notifyCompleted();
            return;
        }
        // processedCount is raised before the automator runs, so progress for this package carries
        // its 1-based position.
        final String pkgName = pkgList.get(0);
        processedCount++;
        Logger.debug("pkgName:-----------------" + pkgName);
        service.launch(pkgName, new IAccessibilityListener.AccessibilityListenerStub() {
            @Override
            public void onWindowChanged(String msg) {
                // This one message is treated as failure and ends the run; any other window change
                // counts as the package being done.
                if (TextUtils.equals("can't open setting,is locked?", msg)) {
                    notifyError(msg);
                } else {
                    processNext(pkgName);
                }
            }

            @Override
            public void onProgress(int processed, int total, String currentPkgName) {

            }

            @Override
            public void onFinished() {
                processNext(pkgName);
            }
        });
    }

    private void processNext(final String pkgName) {
        // Progress is reported from the listener's thread, before the head is removed.
        notifyProgress(processedCount, totalCount, pkgName);
        Logger.debug("processNext pkgName:---------" + pkgName);
        // The head is removed and back is pressed on the main looper, and the next package waits
        // 500 ms after that.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pkgList.remove(0);
                if (AccessibilityKillService.getInstance() != null) {
                    AccessibilityKillService.getInstance().goBack();
                }
                HandlerTimer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        scanNext();
                    }
                }, 500);
            }
        });
    }

    public void setListener(AccessibilityCallback callback) {
        addCallback(callback, null);
    }

    public void addCallback(AccessibilityCallback callback, Handler handler) {
        synchronized (callbacks2) {
            // A callback registered twice keeps only the latest handler; a null handler means the
            // main thread.
            callbacks2.put(callback, handler == null ? new Handler(Looper.getMainLooper()) : handler);
        }
    }

    protected void notifyProgress(final int processed, final int total, final String pkg) {
        if (isRunning) {
            synchronized (callbacks2) {
                // keySet() is called through the Map type, not ConcurrentHashMap's own signature
                Set<AccessibilityCallback> keySet = ((AbstractMap<AccessibilityCallback, Handler>) callbacks2).keySet();
                for (final AccessibilityCallback callback : keySet) {
                    Handler handler = callbacks2.get(callback);
                    // Called directly when already on the handler's thread, otherwise posted to
                    // it.
                    if (handler.getLooper() == Looper.myLooper()) {
                        Logger.debug("processedCount:" + processed + " total:" + total + " pkg:" + pkg);
                        callback.onProgress(processed, total, pkg);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(processed, total, pkg);
                            }
                        });
                    }
                }
            }
        }
    }

    protected void notifyError(final String error) {
        if (isRunning) {
            synchronized (callbacks2) {
                Set<AccessibilityCallback> keySet = ((AbstractMap<AccessibilityCallback, Handler>) callbacks2).keySet();
                for (final AccessibilityCallback callback : keySet) {
                    Handler handler = callbacks2.get(callback);
                    if (handler.getLooper() == Looper.myLooper()) {
                        // Each callback is removed as it is told, so it hears one terminal event;
                        // removing during iteration is allowed by ConcurrentHashMap's keySet
                        // iterator.
                        callbacks2.remove(callback);
                        callback.onWindowChanged(error);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callbacks2.remove(callback);
                                callback.onWindowChanged(error);
                            }
                        });
                    }
                }
            }
            // Cleared at once, before posted callbacks run, so later notifications are dropped.
            isRunning = false;
        }
    }

    protected void notifyCompleted() {
        Logger.debug("completedCallBack isRunning:---------" + isRunning + " callbackListenerMap:" + callbacks2.size() + " process:" + getProcessName());
        // Same delivery as notifyError, with onFinished; a callback must register again for the
        // next run.
        if (isRunning) {
            synchronized (callbacks2) {
                Set<AccessibilityCallback> keySet = ((AbstractMap<AccessibilityCallback, Handler>) callbacks2).keySet();
                for (final AccessibilityCallback callback : keySet) {
                    Handler handler = callbacks2.get(callback);
                    if (handler.getLooper() == Looper.myLooper()) {
                        callbacks2.remove(callback);
                        callback.onFinished();
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callbacks2.remove(callback);
                                callback.onFinished();
                            }
                        });
                    }
                }
            }
            isRunning = false;
        }
    }

    /**
     * Also drops the accessibility callbacks and stops the automator, so a reset run reports to
     * no one and the next run's listener is the only one told.
     */
    @Override
    protected void resetState() {
        super.resetState();
        callbacks2.clear();
        service.reset();
    }

    @Override
    public void cancel() {
        try {
            // Unlike BoostTaskBase.cancel, this neither resets state nor binds the service: it
            // stops the chain at the next scanNext and resets the automator, and registered
            // callbacks get no completion.
            isRunning = false;
            service.reset();
        } catch (Exception err) {
            Logger.debug("err:" + err.getMessage());
        }
    }
}
