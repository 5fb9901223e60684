/*
 * Wraps a GuideViewDecorator as a guide. Opening it hides the decorated view and reports a result.
 * Dismissing it shows the view again, removes this guide through
 * NotificationListManager.dismissChargingGuide and reports two results.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.lockscreen.NotificationListManager;
import com.jalmelor.lockscreen.util.ResultReporter;

public class AdGuide extends BaseGuide {

    /**
     * The decorated view that this guide hides and shows. The constructor sets it once.
     */
    private GuideViewDecorator ad;

    public AdGuide(GuideViewDecorator ad) {
        this.ad = ad;
        type = GuideType.TYPE_AD_VIEW;
        id = idSlot6;
    }

    public GuideViewDecorator getAd() {
        return ad;
    }

    @Override
    public void onOpen() {
        getAd().onHide();
        ResultReporter.reportResult(242,
                "AD", true);
    }

    @Override
    public void onDismiss() {
        getAd().onShow();
        NotificationListManager.getInstance().dismissChargingGuide(this);
        ResultReporter.reportResult(241,
                "AD", true);
        ResultReporter.reportResult(357,
                "Close", true);
    }
}
