/*
 * Wraps a banner view that has already loaded as an express ad. The view itself is returned as the
 * ad's content, and its opened callback is reported as a click. Teardown of the view is posted to
 * the main thread.
 */
package net.vallara.ads.adadapter.DfpBannerAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import net.vallara.ads.base.AcbExpressAd;
import net.vallara.ads.base.AdItem;

public class BannerAdView extends AcbExpressAd {
    private com.google.android.gms.ads.doubleclick.PublisherAdView adView;

    public BannerAdView(AdItem adItem, com.google.android.gms.ads.doubleclick.PublisherAdView bannerView) {
        super(adItem);
        adView = bannerView;

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                BannerAdView.this.notifyAdClicked();
            }
        });
    }

    @Override
    public View createView(Context context) {
        return adView;
    }

    @Override
    protected void destroy() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.setAdListener(null);
                    adView.destroy();

                    adView = null;
                }
            }
        });
        // This runs before the posted teardown, so the base class is destroyed while the banner
        // view stays alive until the main looper reaches the task.
        super.destroy();
    }
}
