/*
 * Runs one background job per instance in the manner of AsyncTask: executeOnExecutor marks the
 * task RUNNING, calls onPreExecute on the caller's thread and submits a FutureTask whose call()
 * runs doInBackground. Results and progress travel as ResultHolder messages to a static
 * main-thread Handler, which calls finish or onProgressUpdate on the owning task. finish picks
 * onCancelled or onPostExecute and then marks the task FINISHED. The cancelled flag, not the
 * future's state, decides which of the two runs.
 */
package com.tormerio.clean.boost.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormerio.commons.utils.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class WorkerTask<Params, Progress, Result> {
    /**
     * Pool size equals the processor count, e.g. 4 threads on a four-core device; the maximum is
     * the same, so a pool never grows past it.
     */
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT;
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE;

    private final static int MESSAGE_POST_PROGRESS = 0x2;
    private final static int MESSAGE_DONE = 1;
    private static final int MESSAGE_END = 3;

    /**
     * Bound to the main looper, so onProgressUpdate, onPostExecute and onCancelled run on the main
     * thread whatever thread posts the message.
     */
    private final static MainHandler sHandler = new MainHandler();
    /**
     * Static and bounded at 1024, shared by the pools of all tasks.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(1024);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // The counter is static with the factory, so numbering starts at 1 and continues
            // across all tasks' pools.
            int number = threadNumber.getAndIncrement();
            return new Thread(r, "New Thread #" + number);
        }
    };

    /**
     * Each task builds its own pool; only the queue and the thread factory are shared.
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            60, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set as soon as call() starts, so done() can tell whether a result was already posted.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();
    private volatile AsyncTask.Status status = AsyncTask.Status.PENDING;

    private volatile Executor defaultExecutor = executor;

    private final WorkerCallable<Params, Result> worker;
    private final FutureTask<Result> future;

    public WorkerTask() {
        // Lets even core threads end after 60 idle seconds, so a finished task's pool does not
        // hold a thread.
        executor.allowCoreThreadTimeOut(true);
        worker = new WorkerCallable<Params, Result>() {
            public Result call() {
                taskInvoked.set(true);
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
                // postResult returns its argument, so the future also stores the result that was
                // posted.
                return postResult(doInBackground(params));
            }
        };

        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                try {
                    // A result is posted here only if call() never ran. Otherwise call() has
                    // already posted it, or threw, and then get() throws and a null result is
                    // posted below.
                    Result result = get();
                    if (!taskInvoked.get()) {
                        postResult(result);
                    }
                } catch (InterruptedException e) {
                    Logger.error("FutureTask InterruptedException:" + getClass().getName() + " msg:" + e.getMessage());
                } catch (ExecutionException e) {
                    Logger.error("FutureTask ExecutionException:" + getClass().getName() + " msg:" + e.getMessage());
                    postResult(null);
                } catch (CancellationException e) {
                    if (!taskInvoked.get()) {
                        postResult(null);
                    }
                }
            }
        };
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the future is cancelled, so even when cancel returns false
        // because the job already ended, a result still waiting in the handler is delivered to
        // onCancelled.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {

    }

    protected void onPostExecute(Result result) {

    }

    protected void onCancelled(Result result) {

    }

    protected void onProgressUpdate(Progress... values) {

    }

    public static abstract class Listener {

        public void onStart() {

        }

        public void onEnd() {

        }
    }

    private static Listener sListener;


    public final WorkerTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    public final WorkerTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                        Params... params) {
        // Only a PENDING task may start; each task runs once.
        if (status != AsyncTask.Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        status = AsyncTask.Status.RUNNING;

        // Runs on the caller's thread before submission, so it completes before doInBackground can
        // start.
        onPreExecute();

        // Params are stored before the future is handed to the executor, so call() sees them.
        worker.params = params;
        exec.execute(future);

        return this;
    }

    protected final void publishProgress(Progress... values) {
        // Progress published after cancel is dropped.
        if (!isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new ResultHolder<Progress>(this, values)).sendToTarget();
        }
    }

    private Result postResult(Result result) {
        Message message = sHandler.obtainMessage(MESSAGE_DONE,
                new ResultHolder<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    /**
     * Runs on the main thread. A cancelled task reports onStart to the shared listener and a
     * completed one onEnd; the status becomes FINISHED only after the callbacks return, so execute
     * called from within them still throws.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
            if (sListener != null) {
                sListener.onStart();
            }
        } else {
            onPostExecute(result);
            if (sListener != null) {
                sListener.onEnd();
            }
        }
        status = AsyncTask.Status.FINISHED;
    }

    private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    /**
     * Carries the owning task with the data, so the one static handler can dispatch to the right
     * instance.
     */
    private static class ResultHolder<Data> {
        final WorkerTask<?, ?, ?> task;
        final Data[] data;

        @SuppressWarnings("unchecked")
        ResultHolder(WorkerTask<?, ?, ?> task, Data... data) {
            this.task = task;
            this.data = data;
        }

    }

    private static class MainHandler extends Handler {

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            ResultHolder holder = (ResultHolder) msg.obj;
            switch (msg.what) {
                case MESSAGE_DONE:
                    // postResult wraps a single result as a one-element array, so the result is
                    // element 0.
                    Object res = holder.data[0];
                    holder.task.finish(res);
                    break;
                case MESSAGE_POST_PROGRESS:
                    holder.task.onProgressUpdate(holder.data);
                    break;
                case MESSAGE_END:
                    if (sListener != null) {
                        sListener.onEnd();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    enum ExecutorType {
        LIFO, FIFO
    }
}
