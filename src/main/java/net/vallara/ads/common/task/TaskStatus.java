package net.vallara.ads.common.task;

/** Where a Task is in its life. */
public enum TaskStatus {
    IDLE, RUNNING, FINISHED, FAILED, CANCELED
}
