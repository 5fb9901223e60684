package net.vallara.ads.common.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a job on the main thread, now or after a delay, unless cancelled first.
 */
public class TaskTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable job) {
        handler.post(job);
    }

    public void postDelayed(Runnable job, int delayMillis) {
        handler.postDelayed(job, delayMillis);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
