/*
 * Walks the external storage tree depth first and asks the residual database helper for an HSBoost
 * for each directory. Each non-null answer is collected and reported as progress. Some directories
 * are skipped by name, and so is any directory whose path below the root has four or more parts.
 * Skipped directories are not descended into. The helper is closed when the walk ends, whether it
 * finished or threw.
 */
package com.tormerio.clean.boost;

import android.os.Environment;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;
import com.tormerio.clean.scan.residual.ResidualDbHelper;
import com.tormerio.commons.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorageScanTask extends AppInfoTask {
    /**
     * Ends with a separator, so cutting it off leaves a relative path with no leading slash.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    private ResidualDbHelper analyzer;

    /**
     * Progress count, not reset by scanApps.
     */
    private int counter = 0;

    private List<HSBoost> boosts;

    public ExternalStorageScanTask(Callback listener) {
        super(listener);
        analyzer = ResidualDbHelper.getInstance();
    }

    @Override
    protected List<HSBoost> scanApps(Void... voids) {
        File root = Environment.getExternalStorageDirectory();

        boosts = new ArrayList<>();

        try {
            scanDirectory(root);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (analyzer != null) {
                try {
                    analyzer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return boosts;
    }

    private void scanDirectory(File folder) {
        if (isCancelled()) {
            return;
        }

        // listFiles gives null for an unreadable path or a non-directory, which ends this branch.
        if (folder == null || folder.listFiles() == null)
            return;

        for (File f : folder.listFiles()) {
            if (!f.isDirectory()) {
                continue;
            }

            // With root "/storage/emulated/0/" and directory "/storage/emulated/0/DCIM/Camera",
            // this gives "DCIM/Camera".
            String subPath = f.getAbsolutePath().substring(f.getAbsolutePath().indexOf(storageRoot) + storageRoot.length());


            // skip excluded directories
            if (subPath.contains("Android/data") || subPath.equalsIgnoreCase("libs") || subPath.equalsIgnoreCase("system") || subPath.equalsIgnoreCase("baidu/tempdata")) {
                // "Android/data" matches anywhere in the relative path, while the other three must
                // equal the whole relative path, ignoring case, so "libs" is skipped only at the
                // top level.
                continue;
            }

            Logger.debug(subPath);

            // skip paths four or more levels below the storage root
            if (subPath.split(File.separator).length >= 4) {
                // Skipping here also stops the recursion, so "a/b/c" (three parts) is scanned but
                // "a/b/c/d" (four parts) is not.
                continue;
            }

            Logger.debug("====start====");
            HSBoost boost = analyzer.getBoostForFile(f);
            Logger.debug("====end====");

            if (boost != null) {
                boosts.add(boost);
                // The count rises by one per matched directory, and Integer.MAX_VALUE is passed as
                // the total.
                notifyProgress(new ScanProgress[]{new ScanProgress(++counter, Integer.MAX_VALUE, boost)});
            }

            // Recursion runs whether or not this directory matched, so nested matches are reported
            // too; cancellation is checked again at the start of each call.
            scanDirectory(f);
        }
    }
}
