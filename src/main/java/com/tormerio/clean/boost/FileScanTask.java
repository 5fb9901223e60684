/*
 * Collects the files below a root directory whose names end in one of the given extensions, and
 * publishes progress for each match. scanDirectory recurses into subdirectories while the depth
 * budget lasts, with maxDepth as the starting budget. Any exception ends the scan, and the matches
 * found so far are returned.
 */
package com.tormerio.clean.boost;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostFile;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileScanTask extends AppInfoTask {
    /**
     * Match counter, not reset between scanApps calls.
     */
    int progress = 0;
    String rootPath;
    List<HSBoost> boosts = new ArrayList<>();
    List<String> extensions;

    /**
     * A depth of 0 scans only the root's own files; 1 also scans its direct subdirectories.
     */
    int maxDepth;

    public FileScanTask(String rootPath, int maxDepth, List<String> extensions, Callback listener) {
        super(listener);
        this.rootPath = rootPath;
        this.maxDepth = maxDepth;
        this.extensions = extensions;
    }

    @Override
    protected List<HSBoost> scanApps(Void... voids) {
        boosts = new ArrayList<>();
        try {
            scanDirectory(new File(rootPath), maxDepth, extensions);
        } catch (Exception e) {
        }
        return boosts;
    }

    // collects files whose names end with one of the extensions, descending at most depth levels
    private void scanDirectory(File file, int depth, List<String> extensions) {
        if (isCancelled()) {
            return;
        }
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File child : listFiles) {
                if (child.isDirectory()) {
                    if (depth > 0) {
                        scanDirectory(child, depth - 1, extensions);
                    }
                } else {
                    for (String extension : extensions) {
                        // Only the file name is lowercased, so extensions must be given in lower
                        // case: "PHOTO.JPG" matches "jpg" but not "JPG".
                        if (child.getName().toLowerCase(Locale.ROOT).endsWith("." + extension)) {
                            HSBoostFile hsBoostFile = new HSBoostFile(child);
                            HSBoost hsBoost = new HSBoost(hsBoostFile);
                            // A name matching several extensions is added once per match; with
                            // ["gz", "tar.gz"], "a.tar.gz" is added twice.
                            boosts.add(hsBoost);
                            // ++progress is evaluated first, so both arguments get the same
                            // number; the third match reports (3, 3).
                            publishProgress(new ScanProgress[]{new ScanProgress(++progress, progress, hsBoost)});
                        }
                    }
                }
            }
        }
    }
}
