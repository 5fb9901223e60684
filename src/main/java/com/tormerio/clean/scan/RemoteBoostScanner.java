/*
 * Force-stops a list of packages in the BoostService process: startScan binds the service, then
 * passes it the list with a listener whose error, progress and finish events go to the notify
 * methods of BoostScanBase.
 */
package com.tormerio.clean.scan;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.RemoteException;

import com.tormerio.clean.IAccessibilityListener;
import com.tormerio.clean.service.accessibility.forcestop.ForceStopAutomator;
import com.tormerio.commons.utils.Logger;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RemoteBoostScanner extends BoostScanBase {


    public RemoteBoostScanner() {
        super(new ForceStopAutomator());
    }

    @Override
    public void bindBoostService() {
        // The action that super.bindBoostService runs after connecting calls this override, so
        // startScan repeats with the list saved in pkgList.
        startScan(pkgList);
    }

    public void startScan(List<String> includedPkgs) {
        this.pkgList = includedPkgs;
        super.bindBoostService();

        // On the first call binding is still pending, so the scan starts only on the repeat.
        if (boostService == null) {
            return;
        }
        if (prepareRun()) {
            return;
        }
        try {
            Logger.info("startInMultiProcess:" + includedPkgs.size() + " " + includedPkgs.toString());
            boostService.forceStopApps(includedPkgs, new IAccessibilityListener.AccessibilityListenerStub() {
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
        } catch (RemoteException err) {
            Logger.debug("err:" + err.getMessage());
            err.printStackTrace();
            notifyError("err:" + err.getMessage());
        }
    }

    @Override
    public void cancel() {
        // super only clears isRunning and resets the local automator; the service-side pass is
        // stopped only when already bound.
        super.cancel();
        if (boostService == null) {
            return;
        }
        try {
            boostService.cancelForceStopApps();
        } catch (Exception err) {
            Logger.debug("err:" + err.getMessage());
        }
    }
}
