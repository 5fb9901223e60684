package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.notificationcenter.NotificationCenter;

/**
 * Starts disabled; each exit path clears GuideManager's current type.
 */
public class LightScrollerGuide extends BaseGuide {
    public LightScrollerGuide() {
        type = GuideType.TYPE_LIGHT_SCROLLER;
        id = lightScrollerId;
        enabled = false;
    }

    @Override public void onOpen() {
        super.onOpen();
        // The clean panel that the event shows draws the icons of the apps its clean stops.
        GuideManager.getInstance().loadBoostItems();
        NotificationCenter.postNotification("EVENT_LIGHT_SCROLLER");
        // Reset after the event is posted, so the current type is still LIGHT_SCROLLER while
        // listeners handle it.
        GuideManager.getInstance().resetType();

        ResultReporter.reportResult(526, "Open", true);
    }

    @Override public void onDismiss() {
        super.onDismiss();
        GuideManager.getInstance().resetType();

        ResultReporter.reportResult(526, "Close", true);
    }

    @Override public void onAutoDismiss() {
        super.onAutoDismiss();
        GuideManager.getInstance().resetType();

        ResultReporter.reportResult(526, "AutoDismiss", true);
    }
}
