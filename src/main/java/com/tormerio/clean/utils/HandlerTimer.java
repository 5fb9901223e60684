/*
 * Runs a Runnable once after a delay on a Handler's thread. A java.util.Timer fires on its own
 * thread and posts to the handler, and the posted code checks the cancelled flag before running
 * the task. schedule is the only public entry point. cancel stops the timer, drops the task and
 * turns an already posted run into a no-op.
 */
package com.tormerio.clean.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class HandlerTimer {
    private boolean cancelled;
    private Timer timer;
    private boolean repeating;
    private Runnable task;

    private Handler handler;
    private long delay;
    private long period;

    private HandlerTimer() {
    }

    private static HandlerTimer create(long delay, long interval, boolean repeats, Handler handler, Runnable task) {
        HandlerTimer handlerTimer = new HandlerTimer();
        handlerTimer.init(delay, interval, repeats, handler, task);
        return handlerTimer;
    }

    private void init(long delayTime, long intervalTime, boolean repeats, Handler h, Runnable tk) {
        period = intervalTime;
        delay = delayTime;
        task = tk;
        repeating = repeats;
        handler = h;
        cancelled = false;

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on the timer's own thread, so the work is handed to the
                // handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && task != null) {
                            task.run();
                            if (!repeating) {
                                // A one-shot timer cancels itself after running, which also
                                // releases its Timer thread.
                                cancel();
                            }
                        }
                    }
                });
            }
        };
        if(repeats) {
            timer.schedule(timerTask, delay, period);
        }
        else {
            timer.schedule(timerTask, delay);
        }
    }

    public void cancel() {
        this.cancelled = true;
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        task = null;
    }

    public static HandlerTimer schedule(Runnable task, long delay) {
        // new Handler() binds to the calling thread's Looper, so schedule must be called from a
        // thread that has one. The interval is passed as 0 because the timer does not repeat.
        return HandlerTimer.create(delay, 0, false, new Handler(), task);
    }
}
