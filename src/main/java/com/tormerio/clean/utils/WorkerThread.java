/*
 * Runs tasks one at a time on a HandlerThread started by the constructor, and offers a static
 * helper for running code on the main thread. post runs a task inline when called from the worker
 * thread and queues it otherwise. Each task is checked against quit at the moment it runs, not
 * when it is posted.
 */
package com.tormerio.clean.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tormerio.app.framework.AppContextHolder;

public class WorkerThread {
    private HandlerThread thread;
    private Handler handler;
    // When set, pending tasks are skipped.
    private volatile boolean quit = false;

    public WorkerThread(String threadName) {
        // The process name prefix tells apart same-named worker threads of different processes.
        threadName = getCurrentProcessName() + ":" + threadName;
        thread = new HandlerThread(threadName);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    // Run the task on main thread.
    public static final void runOnMainThread(Runnable task) {
        // On the main thread the task finishes before this returns. From any other thread it is
        // only posted and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static String getCurrentProcessName() {
        String currentProcessName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Scans running processes for this pid. The name stays empty if no entry matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                currentProcessName = processInfo.processName;
                break;
            }
        }
        return currentProcessName;
    }

    public void post(Runnable task) {
        Runnable wrappedTask = wrapTask(task);
        // A call from the worker thread itself runs at once, ahead of tasks already queued,
        // instead of waiting behind them.
        if (Thread.currentThread() != thread) {
            handler.post(wrappedTask);
        } else {
            wrappedTask.run();
        }
    }


    // Wraps the task so that it is skipped once quit is set.
    private Runnable wrapTask(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                if (!quit && task != null)
                    task.run();
            }
        };
    }

}
