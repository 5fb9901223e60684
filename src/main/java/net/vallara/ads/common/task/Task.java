package net.vallara.ads.common.task;

import net.vallara.ads.common.utils.AdError;

/**
 * One asynchronous unit of work. It runs once: start() calls onStart(), and the work ends it with finish() or
 * fail(error), or the owner cancels it. Only the first ending counts. A dispatcher that runs the task is told
 * before the task's own onFinished/onFailed, so by then the task no longer counts as pending there.
 */
public abstract class Task {
    private TaskStatus status = TaskStatus.IDLE;
    TaskDispatcher dispatcher;
    TaskWrapper wrapper;

    protected abstract void onStart();

    public void start() {
        if (status != TaskStatus.IDLE) {
            return;
        }
        status = TaskStatus.RUNNING;
        onStart();
    }

    public TaskStatus getStatus() {
        return status;
    }

    protected void finish() {
        if (status != TaskStatus.RUNNING) {
            return;
        }
        status = TaskStatus.FINISHED;
        leaveDispatcher();
        onFinished();
        if (wrapper != null) {
            wrapper.finish();
        }
        runNext();
    }

    protected void fail(AdError error) {
        if (status != TaskStatus.RUNNING) {
            return;
        }
        status = TaskStatus.FAILED;
        leaveDispatcher();
        onFailed(error);
        if (wrapper != null) {
            wrapper.fail(error);
        }
        runNext();
    }

    public void cancel() {
        if (status == TaskStatus.IDLE || status == TaskStatus.RUNNING) {
            status = TaskStatus.CANCELED;
            leaveDispatcher();
            runNext();
        }
    }

    protected void onFinished() {
    }

    protected void onFailed(AdError error) {
    }

    private void leaveDispatcher() {
        if (dispatcher != null) {
            dispatcher.remove(this);
        }
    }

    private void runNext() {
        TaskDispatcher owner = dispatcher;
        dispatcher = null;
        if (owner != null) {
            owner.next();
        }
    }
}
