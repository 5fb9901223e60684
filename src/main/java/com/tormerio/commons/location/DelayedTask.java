package com.tormerio.commons.location;

import android.os.Handler;
import android.os.Looper;

/**
 * A runnable run once after a delay, or repeatedly, on the main thread until cancelled.
 */
class DelayedTask implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final int periodMillis;
    private volatile boolean cancelled;

    private DelayedTask(Runnable task, int periodMillis) {
        this.task = task;
        this.periodMillis = periodMillis;
    }

    static DelayedTask runDelayed(Runnable task, int delayMillis) {
        return runRepeating(delayMillis, task, 0);
    }

    /** periodMillis of zero or less runs the task once. */
    static DelayedTask runRepeating(int delayMillis, Runnable task, int periodMillis) {
        DelayedTask delayedTask = new DelayedTask(task, periodMillis);
        delayedTask.handler.postDelayed(delayedTask, delayMillis);
        return delayedTask;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        task.run();
        if (!cancelled && periodMillis > 0) {
            handler.postDelayed(this, periodMillis);
        }
    }

    void cancel() {
        cancelled = true;
        handler.removeCallbacks(this);
    }
}
