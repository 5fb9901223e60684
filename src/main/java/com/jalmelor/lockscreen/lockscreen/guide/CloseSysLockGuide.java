/*
 * Guide that, when opened, starts the system-lock guide with "from_lockscreen_guide" as its source
 * and calls setFlag(false) on LockScreenController. Open, dismiss and auto-dismiss each report a
 * result for the action after BaseGuide's own handling.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.ResultReporter;

public class CloseSysLockGuide extends BaseGuide {
    public CloseSysLockGuide() {
        type = GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE;
        id = baseId;
        enabled = false;
    }

    @Override
    public void onOpen() {
        super.onOpen();
        // The application context from AppContextHolder is passed, since the guide holds no
        // context of its own.
        AppUtils.openCloseSysLockGuide(com.tormerio.app.framework.AppContextHolder.getContext(), "from_lockscreen_guide");
        LockScreenController.getInstance().setFlag(false);
        ResultReporter.reportResult(510, "Open", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        ResultReporter.reportResult(510, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        ResultReporter.reportResult(510, "AutoDismiss", true);
    }
}
