package net.vallara.ads.common.task;

/**
 * A task that runs another one and ends as it ends.
 */
public class TaskWrapper extends Task {
    private final Task task;

    public TaskWrapper(Task task) {
        this.task = task;
        task.wrapper = this;
    }

    public Task getTask() {
        return task;
    }

    @Override
    protected void onStart() {
        task.start();
    }

    @Override
    public void cancel() {
        super.cancel();
        task.cancel();
    }
}
