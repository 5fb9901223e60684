/*
 * Loads one fixed-size banner through the publisher ad view and hands it to the framework as a
 * BannerAdView. Every step that touches the view runs through a main-thread Handler: loadAd builds
 * and configures the view, its listener posts the result back, and release posts the teardown. The
 * adView field is shared by these tasks. A successful load moves the view into the BannerAdView
 * and clears the field, so a later release leaves the delivered view alone. A release that runs
 * before the load finishes clears the field first, so the success becomes a cancel failure.
 */
package net.vallara.ads.adadapter.DfpBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.admob.AdmobSdkHelper;
import net.vallara.ads.base.AcbExpressAdapter;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.ExpressAdItem;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AdLog;

public class DfpBannerAdapter extends AcbExpressAdapter {
    private PublisherAdView adView;
    private Handler handler;
    private static final String TAG = "DfpBannerAdapter";

    public DfpBannerAdapter(Context context, AdItem acbAdItem) {
        super(context, acbAdItem);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Maps the SDK's banner error codes to framework codes: 0 (internal error) and 1 (invalid
     * request) become 6, 2 (network error) and 3 (no fill) stay 2 and 3, and any other code
     * becomes 1.
     */
    private static int mapErrorCode(int errorCode) {
        switch (errorCode) {
            case 0:
            case 1:
                return 6;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Returns false below API level 14, or when the publisher ad classes cannot be loaded;
     * touching their class objects raises NoClassDefFoundError in that case.
     */
    public static boolean initSDK(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdLog.i("Failed to Create Ad, The Android version wasn't supported! DFPBanner support version is 14");
            return false;
        } else {
            try {
                PublisherAdView.class.getName();
                AdRequest.class.getName();
            } catch (NoClassDefFoundError e) {
                return false;
            }
            return true;
        }
    }

    public static void initializeSDK(final Application application, final Runnable callback) {
        AdmobSdkHelper.initialize(application, callback, initConfig);
    }

    @Override
    protected boolean isSDKReady() {
        return AdmobSdkHelper.isInitialized();
    }

    @Override
    public void configureRequestPolicy() {
        adItem.setLoadLimits(3600, 100, 5);
    }


    @Override
    public void loadAd() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Index 0 is the ad unit id; an optional index 1 is read later as a test device id
                // while AdLog is debugging.
                String[] placementIds = adItem.getPlacementIds();

                if (placementIds.length <= 0) {
                    AdLog.e(DfpBannerAdapter.class.getName(), getClass().getSimpleName() + " Adapter onLoad() must have plamentId");
                    notifyAdLoadFailed(new AdError(12, "App id not set"));
                    return;
                }

                adView = new PublisherAdView(context);
                adView.setAdUnitId(adItem.getPlacementIds()[0]);

                // The cast assumes the item is an ExpressAdItem, whose configured width and height
                // become the single requested banner size.
                ExpressAdItem bannerItem = (ExpressAdItem) adItem;
                adView.setAdSizes(new AdSize(bannerItem.getAdSize().getWidth(), bannerItem.getAdSize().getHeight()));


                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Null here means release ran between the request and this
                                // callback, so the load is reported as cancelled instead of
                                // handing out a view that release already destroyed.
                                if (adView != null) {
                                    List adViews = new ArrayList<>();
                                    adViews.add(new BannerAdView(adItem, adView));
                                    // The field is cleared before notifying, so ownership passes
                                    // to the BannerAdView and a later release of this adapter does
                                    // not destroy the delivered view.
                                    adView = null;
                                    notifyAdLoaded(adViews);
                                } else {
                                    notifyAdLoadFailed(new AdError(1, "DFPSdk Load Fail : Cancel"));
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(final int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: SDK code 1 arrives as framework code 6 with the message
                                // "DFPBanner Load Fail : 1".
                                notifyAdLoadFailed(new AdError(mapErrorCode(errorCode), "DFPBanner Load Fail : " + errorCode));
                            }
                        });
                    }
                });

                com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder();
                // Without consent, request non-personalized ads
                if (!com.tormerio.app.framework.GdprManager.isDataUsageUserEnabled()) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }

                if (!TextUtils.isEmpty(adItem.getContentUrl())) {
                    adRequestBuilder.setContentUrl(adItem.getContentUrl());
                }

                if (AdLog.isDebugging()) {

                    // In debugging mode the fixed test device id is added together with the id at
                    // index 1, but only when index 1 exists and is non-empty.
                    if (adItem.getPlacementIds().length > 1) {
                        String testDeviceId = adItem.getPlacementIds()[1];
                        if (!TextUtils.isEmpty(testDeviceId)) {
                            adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(testDeviceId);
                        }
                    }
                }
                try {
                    adView.loadAd(adRequestBuilder.build());
                } catch (Exception | Error e) {
                    notifyAdLoadFailed(new AdError(6, e.toString()));
                }
            }
        });
    }

    @Override
    public void release() {
        // The base release runs at once, while the view teardown waits its turn on the main thread
        // behind any load task already posted.
        super.release();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView.setAdListener(null);
                    adView = null;
                }

            }
        });
    }

}
