package com.jalmelor.lockscreen.lockscreen.charging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.lockscreen.lockscreen.NotificationListManager;
import com.jalmelor.lockscreen.lockscreen.guide.AdGuide;
import com.jalmelor.lockscreen.lockscreen.guide.GuideViewDecorator;
import com.jalmelor.lockscreen.lockscreen.view.NotificationPanel;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.notificationcenter.NotificationCenter;

/**
 * The charging ad card: an express ad of the "Fuse" placement shown as a card of the notification
 * list while speed charging is on. The card is offered once an ad has loaded.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private net.vallara.ads.expressad.AcbExpressAdView adView;
    private AdGuide adGuide;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        if (adView != null) {
            return;
        }
        adView = new net.vallara.ads.expressad.AcbExpressAdView(AppContextHolder.getContext(), "Fuse");
        adView.setExpressAdViewListener(new net.vallara.ads.expressad.AcbExpressAdView.ExpressAdViewListener() {
            @Override
            public void onAdShown(net.vallara.ads.expressad.AcbExpressAdView view) {
                if (adGuide == null) {
                    adGuide = new AdGuide(new AdDecorator());
                    NotificationCenter.postNotification("NOTIFICATION_REFRESH_REQUEST");
                }
            }

            @Override
            public void onAdClicked(net.vallara.ads.expressad.AcbExpressAdView view) {
                if (adGuide != null) {
                    NotificationListManager.getInstance().dismissChargingGuide(adGuide);
                }
            }
        });
        adView.switchAd();
    }

    public AdGuide getAdGuide() {
        // The load in init runs at the app's start, before the ad library has the placement; a
        // card asked for while no ad has come tries again.
        if (adGuide == null && adView != null) {
            adView.switchAd();
        }
        return adGuide;
    }

    private class AdDecorator extends GuideViewDecorator {
        @Override
        public View decorateView(Context context, View view, NotificationPanel.ItemCallback callback) {
            if (adView.getParent() != null) {
                // Its parent may be a list, which takes no removeView.
                ((ViewGroup) adView.getParent()).removeViewInLayout(adView);
            }
            return adView;
        }

        @Override
        public void onShow() {
            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHide() {
            adView.setVisibility(View.GONE);
        }

        /**
         * The card is gone; the next loaded ad makes a new one.
         */
        @Override
        public void release() {
            adGuide = null;
            adView.switchAd();
        }
    }
}
