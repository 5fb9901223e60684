package com.tormerio.clean.boost.task;

import com.tormerio.clean.HSBoost;

/**
 * One progress step of a worker task: the position of the item reported, the total and the item.
 */
public class ScanProgress {
    public final int current;
    public final int total;
    public final HSBoost boost;

    public ScanProgress(int current, int total, HSBoost boost) {
        this.current = current;
        this.total = total;
        this.boost = boost;
    }
}
