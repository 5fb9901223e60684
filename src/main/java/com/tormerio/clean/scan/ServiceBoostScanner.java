/*
 * Clears app caches through the BoostService process: startScan stores the list and binds, and
 * once connected hands the list to clearCache with a listener that relays error, progress and
 * finish to the callbacks of BoostScanBase.
 */
package com.tormerio.clean.scan;

import android.annotation.TargetApi;
import android.os.Build;

import com.tormerio.clean.IAccessibilityListener;
import com.tormerio.clean.service.accessibility.cache.CacheAutomator;
import com.tormerio.commons.utils.Logger;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ServiceBoostScanner extends BoostScanBase {

    public ServiceBoostScanner() {
        super(new CacheAutomator());
    }

    @Override
    public void bindBoostService() {
        // Rerun by the post-connection action of super.bindBoostService, so the scan resumes with
        // the stored pkgList.
        startScan(pkgList);
    }

    public void startScan(List<String> includedPkgs) {
        this.pkgList = includedPkgs;
        super.bindBoostService();

        if (boostService == null) {
            return;
        }
        // A second start while a run is active is ignored.
        if (prepareRun()) {
            return;
        }
        try {
            // includedPkgs must not be null here. A null list throws, and the exception is logged
            // and reported as an error.
            Logger.info("startInMultiProcess:" + includedPkgs.size() + " " + includedPkgs.toString());
            boostService.clearCache(includedPkgs, new IAccessibilityListener.AccessibilityListenerStub() {
                @Override
                public void onWindowChanged(String msg) {
                    notifyError(msg);
                }

                @Override
                public void onProgress(int processed, int total, String currentPkgName) {
                    notifyProgress(processed, total, currentPkgName);

                }

                @Override
                public void onFinished() {
                    Logger.debug("onCompleted");
                    notifyCompleted();
                }
            });
        } catch (Exception err) {
            Logger.debug("err:" + err.getMessage());
            // Any failure, including a remote one, ends the run as an error for the callbacks.
            notifyError("err:" + err.getMessage());
        }
    }

    @Override
    public void cancel() {
        // super only clears isRunning and resets the local automator; the service is told to stop
        // clearing caches only when already bound.
        super.cancel();
        if (boostService == null) {
            return;
        }
        try {
            boostService.cancelClearCache();
        } catch (Exception err) {
            Logger.debug("err:" + err.getMessage());
        }
    }
}
