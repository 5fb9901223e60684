/*
 * Delays a callback to setSwipeListener until a deadline passes, keeping a single posted Runnable
 * however often schedule is called. Each schedule moves the deadline to now plus the delay. When
 * run fires early it re-posts itself for the time left, and cancel zeroes the deadline so the next
 * run returns without acting.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.os.Handler;
import android.os.Looper;

public class DebounceRunnable implements Runnable {
    private Handler handler;
    private long triggerTime;
    private SwipeListenerHolder callback;

    private boolean pending = false;
    private boolean scheduled;

    public DebounceRunnable() {
        // A thread without a Looper cannot back a plain Handler, so the main looper is used there.
        if (Looper.myLooper() == null) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            handler = new Handler();
        }
    }

    public void setCallback(SwipeListenerHolder callback) {
        this.callback = callback;
    }

    public void schedule(long delayMillis) {
        long runtime = System.currentTimeMillis();
        pending = true;
        triggerTime = runtime + delayMillis;

        // don't schedule more than one
        if (!scheduled) {
            // Example: schedule(300) at t=1000 posts once; schedule(300) at t=1200 moves the
            // deadline to 1500, so run at 1300 re-posts for 200 ms.
            handler.postDelayed(this, triggerTime - runtime);
            scheduled = true;
        }
    }

    public void cancel() {
        // The posted run is left queued; zero is the marker run checks to bail out.
        triggerTime = 0;
        pending = false;
    }

    @Override
    public void run() {
        scheduled = false;
        if (triggerTime == 0) return;
        long runtime = System.currentTimeMillis();
        if (triggerTime > runtime) {
            long remainingDelay = triggerTime - runtime;
            handler.postDelayed(this, Math.max(0, remainingDelay));
            scheduled = true;
        } else {
            // run the action
            pending = false;
            if (callback != null) {
                callback.setSwipeListener(this);
            }
        }
    }

    public boolean isPending() {
        return pending;
    }
}
