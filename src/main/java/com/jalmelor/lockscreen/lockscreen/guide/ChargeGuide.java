/*
 * Guide that offers speed charging. Opening it turns speed charging on, turns charging off in
 * NotificationListManager, posts NOTIFICATION_REFRESH_REQUEST through NotificationCenter and
 * reports two results. Dismiss and auto-dismiss each run BaseGuide's handling, turn speed charging
 * back off and report the action.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.lockscreen.NotificationListManager;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;

public class ChargeGuide extends BaseGuide {

    public ChargeGuide() {
        type = GuideType.TYPE_CHARGE_GUIDE_VIEW;
        id = idSlot3;
        enabled = false;
    }

    @Override
    public void onOpen() {
        super.onOpen();
        LockScreenSettings.setSpeedCharging(true);
        NotificationListManager.getInstance().setChargingEnabled(false);
        com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("NOTIFICATION_REFRESH_REQUEST");
        ResultReporter.reportResult(379,
                "Open", true);
        ResultReporter.reportResult(360,
                "Charging", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // GuideManager offers this guide only while charging with speed charging off. Clearing the
        // setting here lets the guide qualify again, subject to its config rules.
        LockScreenSettings.setSpeedCharging(false);
        ResultReporter.reportResult(379,
                "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();
        LockScreenSettings.setSpeedCharging(false);
        ResultReporter.reportResult(379,
                "AutoDismiss", true);
    }
}
