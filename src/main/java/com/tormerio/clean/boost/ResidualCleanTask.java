package com.tormerio.clean.boost;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.clean.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the leftover folders found by the residual scan (each entry's summary holds the folder's
 * path) and reports progress for each folder deleted.
 */
public class ResidualCleanTask extends AppInfoTask {
    private List<HSBoost> boosts;

    public ResidualCleanTask(List<HSBoost> boosts, Callback listener) {
        super(listener);
        this.boosts = boosts;
    }

    @Override
    protected List<HSBoost> scanApps(Void... voids) {
        List<HSBoost> result = new ArrayList<>();
        int i = 0;
        for (HSBoost boost : boosts) {
            // Cancelling returns only the folders deleted so far.
            if (isCancelled()) {
                return result;
            }
            // A folder that could not be deleted is not reported, so its size is not counted.
            if (AppUtils.deleteFileOrDirectory(boost.getApp().getSummary())) {
                result.add(boost);
                publishProgress(new ScanProgress[]{new ScanProgress(++i, boosts.size(), boost)});
            }
        }
        return result;
    }
}
