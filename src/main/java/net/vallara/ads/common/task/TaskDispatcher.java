package net.vallara.ads.common.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs queued tasks in order, at most maxConcurrent at a time. An auto-start dispatcher runs tasks as they are
 * added; the other kind waits for start(), and waits again once its queue has drained or been cancelled.
 */
public class TaskDispatcher {
    private final List<Task> waiting = new ArrayList<>();
    private final List<Task> running = new ArrayList<>();
    private final boolean autoStart;
    private boolean started;
    private int maxConcurrent;

    public TaskDispatcher(int maxConcurrent) {
        this(maxConcurrent, true);
    }

    public TaskDispatcher(int maxConcurrent, boolean autoStart) {
        this.maxConcurrent = Math.max(1, maxConcurrent);
        this.autoStart = autoStart;
        started = autoStart;
    }

    public void setMaxConcurrent(int maxConcurrent) {
        this.maxConcurrent = Math.max(1, maxConcurrent);
    }

    public void addTask(Task task) {
        task.dispatcher = this;
        waiting.add(task);
        next();
    }

    public void start() {
        started = true;
        next();
    }

    public int getTaskCount() {
        return waiting.size() + running.size();
    }

    public void cancelAll() {
        List<Task> tasks = new ArrayList<>(running);
        tasks.addAll(waiting);
        running.clear();
        waiting.clear();
        started = autoStart;
        for (Task task : tasks) {
            task.dispatcher = null;
            task.cancel();
        }
    }

    void remove(Task task) {
        running.remove(task);
        waiting.remove(task);
    }

    void next() {
        while (started && running.size() < maxConcurrent && !waiting.isEmpty()) {
            Task task = waiting.remove(0);
            running.add(task);
            task.start();
        }
        if (getTaskCount() == 0) {
            started = autoStart;
        }
    }
}
