package com.tormerio.clean.boost;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.clean.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes each app's cache folder on external storage and reports progress for each app, with the
 * bytes freed kept as the app's external cache size.
 */
public class ExternalCacheTask extends AppInfoTask {
    private List<HSBoost> boosts;

    public ExternalCacheTask(List<HSBoost> boosts, Callback listener) {
        super(listener);
        this.boosts = boosts;
    }

    @Override
    protected List<HSBoost> scanApps(Void... voids) {
        List<HSBoost> result = new ArrayList<>();
        int i = 0;
        for (HSBoost boost : boosts) {
            // Cancelling returns only the apps cleaned so far.
            if (isCancelled()) {
                return result;
            }
            File cacheDir = AppUtils.getAppCacheDir(boost.getApp().getPackageName());
            long before = AppUtils.getFileStats(cacheDir)[0];
            AppUtils.deleteFileOrDirectory(cacheDir.getPath());
            // What could not be deleted is not counted as freed.
            boost.getApp().setDataSize(before - AppUtils.getFileStats(cacheDir)[0]);

            result.add(boost);
            publishProgress(new ScanProgress[]{new ScanProgress(++i, boosts.size(), boost)});
        }
        return result;
    }
}
