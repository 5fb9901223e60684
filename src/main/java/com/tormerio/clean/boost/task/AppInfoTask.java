/*
 * Adapts WorkerTask to app scanning: a subclass's scanApps runs on a pool thread, and the list it
 * returns reaches the Callback's onResult on the main thread through onPostExecute, while
 * published progress goes to onProgress. Every callback is skipped when the listener is null.
 */
package com.tormerio.clean.boost.task;

import android.content.pm.PackageManager;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.clean.HSBoost;

import java.util.List;

public abstract class AppInfoTask extends WorkerTask {

    public interface Callback {
        void onProgress(final ScanProgress progress);

        void onResult(List<HSBoost> result);

        void onCompleted();
    }

    protected Callback listener;

    @Override
    protected Object doInBackground(Object[] params) {
        // The tasks take no arguments, so whatever execute() was given is not passed on.
        return scanApps();
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((List<HSBoost>) o);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        notifyProgress((ScanProgress[]) values);
    }

    protected abstract List<HSBoost> scanApps(final Void... params);

    protected PackageManager packageManager;

    public AppInfoTask(Callback listener) {
        this.listener = listener;
        // Fetched once from the app-wide context, which must already hold a context when a task is
        // built.
        packageManager = AppContextHolder.getContext().getPackageManager();
    }

    protected void notifyProgress(final ScanProgress... progresses) {
        if (listener != null) {
            // Only the first value is forwarded; an empty array throws.
            listener.onProgress(progresses[0]);
        }
    }

    protected void notifyResult(List<HSBoost> result) {
        if (listener != null) {
            listener.onResult(result);
        }

    }

    @Override
    protected void onPreExecute() {
        // onCompleted fires here, on the thread calling execute, before scanApps starts.
        if (listener != null) {
            listener.onCompleted();
        }

    }
}
