/*
 * Runs one background tick every 200 ms, starting 10 ms after start, and on each tick calls onTick
 * on every live listener whose shouldTick returns true. restartIfStale lets callers recover when
 * ticks stop arriving. If more than 1000 ms, about five periods, have passed since the last tick,
 * it shuts down the old executor and starts a new one.
 */
package com.jalmelor.lockscreen.lockscreen;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Timer is used to trigger screen activity
 */
public class ScreenTimer {
    /**
     * Weak references let listeners be collected without removal; the list is a copy-on-write
     * list read from the timer thread, so adding while ticking is safe.
     */
    private List<WeakReference<TickListener>> listeners;
    /**
     * start replaces it without shutting down any previous executor.
     */
    private ScheduledExecutorService executor;
    /**
     * Read by restartIfStale to judge whether ticks are still arriving.
     */
    private long lastTickTime;

    public interface TickListener {
        void onTick();

        boolean shouldTick();
    }

    private static class SingletonHolder {
        private static final ScreenTimer instance = new ScreenTimer();
    }

    private ScreenTimer() {
        listeners = new CopyOnWriteArrayList<WeakReference<TickListener>>();
    }

    public static ScreenTimer getInstance() {
        return SingletonHolder.instance;
    }

    public void addListener(TickListener listener) {
        listeners.add(new WeakReference<TickListener>(listener));
    }

    public void start() {
        executor = Executors.newScheduledThreadPool(1);
        com.tormerio.commons.utils.Logger.info("TimerMgr", "screen state new");
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                lastTickTime = System.currentTimeMillis();
                if (!listeners.isEmpty()) {
                    for (WeakReference<TickListener> listenerRef : listeners) {
                        TickListener listener = listenerRef.get();
                        // Listeners that were garbage-collected are skipped, and their empty
                        // references stay in the list.
                        if (null == listener) {
                            continue;
                        }

                        if (listener.shouldTick()) {
                            listener.onTick();
                        }
                    }
                }
            }
        }, 10, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * lastTickTime starts at 0, so a call made before any tick always starts the timer, since now
     * minus 0 is over 1000.
     */
    public void restartIfStale() {
        if (System.currentTimeMillis() - lastTickTime > 1000) {
            if (null != executor) {
                executor.shutdownNow();
                com.tormerio.commons.utils.Logger.info("TimerMgr", "screen state stop");
            }
            start();
        }
    }
}
