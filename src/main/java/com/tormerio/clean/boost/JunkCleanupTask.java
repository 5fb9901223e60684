package com.tormerio.clean.boost;

import android.content.pm.IPackageDataObserver;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.commons.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Clears the caches of the given apps, one at a time, and reports progress for each: the system is
 * asked to delete the app's cache files, and the app's cache folder on external storage is
 * deleted.
 */
public class JunkCleanupTask extends AppInfoTask {
    private List<HSBoost> boosts;
    private Method deleteCacheMethod;

    public JunkCleanupTask(List<HSBoost> boosts, Callback listener) {
        super(listener);
        this.boosts = boosts;
        // deleteApplicationCacheFiles is looked up by reflection
        try {
            deleteCacheMethod = packageManager.getClass().getMethod("deleteApplicationCacheFiles",
                    String.class, IPackageDataObserver.class);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    @Override
    protected List<HSBoost> scanApps(Void... voids) {
        List<HSBoost> result = new ArrayList<>();
        if (boosts == null) {
            return result;
        }
        int i = 0;
        for (HSBoost boost : boosts) {
            // Cancelling returns only the apps cleaned so far.
            if (isCancelled()) {
                return result;
            }
            String packageName = boost.getApp().getPackageName();
            // Only a privileged caller may delete another app's cache files; otherwise the call
            // fails and the external folder is all that is cleaned.
            try {
                deleteCacheMethod.invoke(packageManager, packageName, null);
            } catch (Exception e) {
                Logger.log("deleteApplicationCacheFiles " + packageName + ": " + e);
            }
            AppUtils.deleteFileOrDirectory(AppUtils.getAppCacheDir(packageName).getPath());

            result.add(boost);
            publishProgress(new ScanProgress[]{new ScanProgress(++i, boosts.size(), boost)});
        }
        return result;
    }
}
