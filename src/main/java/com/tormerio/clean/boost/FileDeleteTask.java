package com.tormerio.clean.boost;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostFile;
import com.tormerio.clean.boost.task.AppInfoTask;
import com.tormerio.clean.boost.task.ScanProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes each existing path and reports one progress step per deleted file.
 */
public class FileDeleteTask extends AppInfoTask {
    List<HSBoost> boosts = new ArrayList<>();
    List<String> paths;

    public FileDeleteTask(List<String> paths, Callback listener) {
        super(listener);
        this.paths = paths;
    }

    @Override
    protected List<HSBoost> scanApps(Void... voids) {
        // The returned list is never filled, so callers only see results through progress updates.
        boosts = new ArrayList<>();

        try {
            int size = paths.size();
            int i = 0;
            for (String path : paths) {
                File file = new File(path);
                // Read before the delete, so the file's path and size are reported.
                HSBoostFile hsBoostFile = new HSBoostFile(file);
                if (file.exists() && file.delete()) {
                    HSBoost hsBoost = new HSBoost(hsBoostFile);
                    i++;
                    // The total counts every given path, but only deleted files advance the
                    // count, so the count can finish below the total.
                    publishProgress(new ScanProgress[]{new ScanProgress(i, size, hsBoost)});
                }
            }
        } catch (Exception e) {
        }
        return boosts;
    }
}
