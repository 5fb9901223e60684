/*
 * Requests one native ad through the ad loader and wraps the result as a DfpNativeAd. The
 * constructor reads the primary view mode and the start-muted flag from the vendor config. loadAd
 * turns these into native ad options, registers a loaded listener for each ad category the item
 * supports, attaches a shared listener for failures and clicks, and sends a publisher request.
 * Each successful load replaces the nativeAd field, which the click callback reads when the user
 * leaves the app. loadAd runs directly on the calling thread, with no Handler.
 */
package net.vallara.ads.adadapter.DfpNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.VideoOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.vallara.ads.adadapter.admob.AdmobSdkHelper;
import net.vallara.ads.base.AcbNativeAdapter;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.common.utils.AdError;
import net.vallara.ads.common.utils.AdLog;
import net.vallara.ads.common.utils.ConfigReader;

public class DfpNativeAdapter extends AcbNativeAdapter {

    private com.google.android.gms.ads.AdLoader adLoader;
    private String TAG = "AcbLog.AdmobNativeAdapter";
    /**
     * Holds the most recently loaded ad; onAdLeftApplication reports its click, so after a second
     * load, clicks go to the newer ad.
     */
    private DfpNativeAd nativeAd;
    private DfpNativeAd.PrimaryViewMode primaryViewOption;
    private boolean videoStartMuted;

    public DfpNativeAdapter(Context context, AdItem acbAdItem) {
        super(context, acbAdItem);
        // An absent or unknown primaryViewOption falls back to ImageView, and videoStartMuted
        // defaults to true.
        primaryViewOption = DfpNativeAd.PrimaryViewMode.fromString(ConfigReader.getString(acbAdItem.getVendorConfig(), null, "primaryViewOption"));
        videoStartMuted = ConfigReader.getBoolean(acbAdItem.getVendorConfig(), true, "videoStartMuted");
    }

    /**
     * Uses the same mapping as the banner adapter, except that SDK code 1 maps to 7 instead of 6.
     * For example, 2 stays 2 and 5 becomes 1.
     */
    private int mapErrorCode(int errorCode) {
        switch (errorCode) {
            case 0:
                return 6;
            case 1:
                return 7;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Only checks that the ad loader class can be loaded; any Error raised while touching it, such
     * as NoClassDefFoundError, gives false.
     */
    public static boolean initSDK(Context context) {
        try {
            com.google.android.gms.ads.AdLoader.class.getSimpleName();
        } catch (Error e)  {
            return false;
        }
        return true;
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
        // Fails with code 12 before any SDK object is built when the item has no placement ids.
        if (adItem.getPlacementIds().length <=0) {
            AdLog.e(TAG, "onLoad must have plamentId");
            notifyAdLoadFailed(new AdError(12, "Ad Ids is invalid"));
            return;
        }

        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder().setRequestMultipleImages(false).setImageOrientation(2);
        adOptionsBuilder.setAdChoicesPlacement(1);
        // ImageView mode asks for image asset URLs, which getImageUrl and getIconUrl read back.
        // MediaView mode sets the video start-muted option instead.
        if (primaryViewOption == DfpNativeAd.PrimaryViewMode.ImageView) {
            adOptionsBuilder.setReturnUrlsForImageAssets(true);
        } else {
            adOptionsBuilder.setVideoOptions(new VideoOptions.Builder().setStartMuted(videoStartMuted).build());
        }
        NativeAdOptions adOptions = adOptionsBuilder.build();

        try {
            // Index 0 of the placement ids is the ad unit id.
            com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(context, adItem.getPlacementIds()[0]);

            // Each supported category adds its own loaded listener; if the item supports neither 1
            // nor 2, no loaded listener is registered.
            if (adItem.supportsCategory(1)) {
                AdLog.v("Admob load categogy : app");
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        AdLog.i(TAG, "onAppInstallAdLoaded()");
                        // A null ad despite a successful request is reported as code 1, with an
                        // empty admobError entry.
                        if (appInstallAd == null) {
                            HashMap<String, Object> extraInfo = new HashMap<>();
                            extraInfo.put("admobError", "");
                            notifyAdLoadFailed(new AdError(1, "Unknown, Request Success, But The appInstallAd is Null!, Return!", extraInfo));
                            return;
                        }
                        // Kept in nativeAd like a content ad, so the click callback below reaches it.
                        nativeAd = new DfpNativeAd(adItem, null, appInstallAd, primaryViewOption);
                        List acbNativeAdList = new ArrayList<>();
                        acbNativeAdList.add(nativeAd);
                        notifyAdLoaded(acbNativeAdList);
                    }
                });
            }
            if (adItem.supportsCategory(2)) {
                AdLog.v("Admob load categogy : link");
                builder.forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd contentAd) {
                        AdLog.i(TAG, "onContentAdLoaded()");
                        if (contentAd == null) {
                            HashMap<String, Object> extraInfo = new HashMap<>();
                            extraInfo.put("admobError", "");
                            notifyAdLoadFailed(new AdError(1, "Unknown, Request Success, But The contentAd is Null!, Return!", extraInfo));
                            return;
                        }
                        nativeAd = new DfpNativeAd(adItem, contentAd, null, primaryViewOption);
                        List acbNativeAdList = new ArrayList<>();
                        acbNativeAdList.add(nativeAd);
                        notifyAdLoaded(acbNativeAdList);
                    }
                });
            }

            adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdLog.i(TAG, "onAdFailedToLoad(), Admob Native Ad Request Failed! error code = " + errorCode);
                    HashMap<String, Object> extraInfo = new HashMap<>();
                    extraInfo.put("admobError", errorCode);
                    // The raw SDK code travels both as the message text and under admobError, next
                    // to the mapped framework code. For example, code 3 gives framework code 3 and
                    // the message "3".
                    notifyAdLoadFailed(new AdError(mapErrorCode(errorCode), Integer.valueOf(errorCode).toString(), extraInfo));
                }

                @Override
                public void onAdOpened() {
                    AdLog.i(TAG, "onAdOpened()");

                }

                @Override
                public void onAdClosed() {
                    AdLog.i(TAG, "onAdClosed()");
                }

                // Leaving the app through the ad counts as its click.
                @Override
                public void onAdLeftApplication() {
                    AdLog.i(TAG, "onAdLeftApplication(), The Ad Is Clicked.");

                    if (nativeAd != null) {
                        nativeAd.reportAdClicked();
                    }
                }

            }).withNativeAdOptions(adOptions).build();
        } catch (NullPointerException e) {
            notifyAdLoadFailed(new AdError(6, "AdMob NullPointerException"));
            return;
        }



        com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder();

        // Without consent, request non-personalized ads
        if (!com.tormerio.app.framework.GdprManager.isDataUsageUserEnabled()) {
            Bundle extrasDfp = new Bundle();
            extrasDfp.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extrasDfp);
        }

        if (!TextUtils.isEmpty(adItem.getContentUrl())) {
            adRequestBuilder.setContentUrl(adItem.getContentUrl());
        }

        // In debugging mode exactly one test device is added: the id at placement index 1 when it
        // exists and is non-empty, otherwise the fixed id.
        if (AdLog.isDebugging()) {
            String testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB";
            if (adItem.getPlacementIds().length > 1) {
                String customDeviceId = adItem.getPlacementIds()[1];
                if (!TextUtils.isEmpty(customDeviceId)) {
                    testDeviceId = customDeviceId;
                }
            }
            adRequestBuilder.addTestDevice(testDeviceId);
        }
        // Sends the request; results arrive only through the listeners registered above.
        adLoader.loadAd(adRequestBuilder.build());
    }
}
