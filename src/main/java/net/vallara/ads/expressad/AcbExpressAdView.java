package net.vallara.ads.expressad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import net.vallara.ads.base.AcbExpressAd;
import net.vallara.ads.base.Ad;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.placement.AdLoader;
import net.vallara.ads.placement.AdPool;

/**
 * The express ad view of a placement. switchAd() shows an ad: it loads one from the placement's pool, shows it for
 * setAutoSwitchAd(n) calls of switchAd() in all, then switches to a new one. The listener hears when an ad is
 * shown and when it is clicked.
 */
public class AcbExpressAdView extends FrameLayout {
    private static final String TAG = "AcbExpressAdView";

    public interface ExpressAdViewListener {
        void onAdShown(AcbExpressAdView view);

        void onAdClicked(AcbExpressAdView view);
    }

    private static class ExpressLoader extends AdLoader {
        ExpressLoader(String placement, AdPool pool) {
            super(placement);
            adPool = pool;
        }

        @Override
        protected AdPool getPlacementConfig() {
            return adPool;
        }

        void load(LoadListener listener) {
            load(1, listener);
        }
    }

    private final String placement;
    private ExpressAdViewListener listener;
    private int autoSwitchAd;
    private int showCount;
    private AcbExpressAd ad;
    private ExpressLoader loader;

    public AcbExpressAdView(Context context, String placement) {
        super(context);
        this.placement = placement;
    }

    public void setAutoSwitchAd(int times) {
        autoSwitchAd = times;
    }

    public void setExpressAdViewListener(ExpressAdViewListener listener) {
        this.listener = listener;
    }

    public void switchAd() {
        if (ad != null && showCount < autoSwitchAd) {
            showCount++;
            return;
        }
        if (loader != null) {
            return;
        }
        AdLog.d(TAG, "switchAd " + placement);
        loader = new ExpressLoader(placement, AcbExpressAdManager.getInstance().getPool(placement));
        loader.load(new AdLoader.LoadListener() {
            @Override
            public void onAdsLoaded(AdLoader adLoader, List<Ad> ads) {
                for (Ad loaded : ads) {
                    if (loaded instanceof AcbExpressAd && adLoader == loader) {
                        show((AcbExpressAd) loaded);
                    } else {
                        loaded.release();
                    }
                }
            }

            @Override
            public void onLoadFailed(AdLoader adLoader, AdError error) {
                if (error != null) {
                    AdLog.w(TAG, placement + " load failed: " + error);
                }
                if (adLoader == loader) {
                    loader = null;
                }
            }
        });
    }

    private void show(AcbExpressAd newAd) {
        if (ad != null) {
            ad.release();
        }
        removeAllViews();
        ad = newAd;
        showCount = 1;
        View view = newAd.createView(getContext());
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        newAd.setClickListener(new Ad.ClickListener() {
            @Override
            public void onAdClicked(Ad clicked) {
                if (listener != null) {
                    listener.onAdClicked(AcbExpressAdView.this);
                }
            }
        });
        if (listener != null) {
            listener.onAdShown(this);
        }
    }
}
