/*
 * Adapts one loaded native ad, either a content ad or an app-install ad, to the framework's native
 * ad interface. The constructor picks the kind from whichever ad is non-null and records it in
 * adType. Every accessor reads the matching ad and returns an empty string when that asset is
 * absent. createView binds the framework container's title, body, action, icon and primary views
 * onto a platform native ad view, limited to the views given through setClickableViews, and wraps
 * the caller's custom layout inside it. attachPrimaryView supplies a shared MediaView in MediaView
 * mode, and destroy releases the ads and drops every view reference.
 */
package net.vallara.ads.adadapter.DfpNativeAdapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.vallara.ads.base.AcbNativeAd;
import net.vallara.ads.base.AdItem;
import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;
import net.vallara.ads.common.utils.AdLog;

class DfpNativeAd extends AcbNativeAd {

    private NativeContentAd contentAd;
    private NativeContentAdView contentAdView;
    private NativeAppInstallAd appInstallAd;
    private com.google.android.gms.ads.formats.NativeAppInstallAdView admobAppInstallAdView;
    /**
     * Null until setClickableViews runs; while it is null, createView registers every available
     * asset view.
     */
    private Set<View> clickableViews;
    /**
     * Created lazily by attachPrimaryView in MediaView mode and reused across calls; createView
     * only registers it if it already exists.
     */
    private com.google.android.gms.ads.formats.MediaView mediaView;

    /**
     * Either CONTENT or APP, set once by the constructor. It stays null when both ads are null,
     * which sends createView to the default view, makes the accessors return empty values and
     * makes canHandleView return false.
     */
    private AutoRefreshable adType;
    private String TAG = "AcbLog.AcbAdmobNativeAd";
    enum PrimaryViewMode {
        ImageView, MediaView;

        static PrimaryViewMode DEFAULT = ImageView;

        /**
         * Parsing ignores case. For example, "mediaView" is upper-cased to "MEDIAVIEW" and yields
         * MediaView; null, empty or any other text yields ImageView.
         */
        static PrimaryViewMode fromString(String text) {
            if (TextUtils.isEmpty(text)) {
                return DEFAULT;
            } else {
                text = text.toUpperCase(Locale.ROOT);
                if (TextUtils.equals(text, "IMAGEVIEW")) {
                    return ImageView;
                } else if (TextUtils.equals(text, "MEDIAVIEW")) {
                    return MediaView;
                }

                return DEFAULT;
            }
        }
    }

    /**
     * Set once from the adapter's config. It decides between an image and a media primary view in
     * createView, attachPrimaryView and performAction.
     */
    private PrimaryViewMode primaryViewMode;

    DfpNativeAd(AdItem acbAdItem, NativeContentAd contentAd, NativeAppInstallAd appInstallAd, PrimaryViewMode primaryViewMode) {
        super(acbAdItem);
        // When both ads are passed, the content ad wins and the app-install ad is ignored.
        if (contentAd != null) {
            adType = AutoRefreshable.CONTENT;
            this.contentAd = contentAd;
        } else if (appInstallAd != null) {
            adType = AutoRefreshable.APP;
            this.appInstallAd = appInstallAd;
        } else {
            AdLog.w(TAG, "set null ad");
        }

        this.primaryViewMode = primaryViewMode;
    }

    /**
     * Returns the headline of whichever ad adType selects, or an empty string when there is no ad
     * or no headline.
     */
    private String getHeadlineText() {
        CharSequence headline = null;
        if (adType == AutoRefreshable.APP && appInstallAd != null) {
            headline = appInstallAd.getHeadline();
        } else if (adType == AutoRefreshable.CONTENT && contentAd != null) {
            headline = contentAd.getHeadline();
        }
        if (headline == null) {
            return "";
        }
        return String.valueOf(headline);
    }

    @Override
    public View createView(AcbNativeAdContainerView adView, Context context, View custom) {
        if (appInstallAd!= null) {
            // Logging only; for app-install ads it calls getVideoController().hasVideoContent() on every createView.
            AdLog.d(this.getClass().getName(), "AppInstallAd " + (appInstallAd.getVideoController().hasVideoContent() ? "has Video Content" : "does not have Video Content"));
        } else if (contentAd != null) {
            AdLog.d(this.getClass().getName(), "ContentAd does not have Video Content");
        }

        // Returns the base default view when the base class asks for it. Otherwise a new platform
        // wrapper is built on every call, and it replaces the previously stored one.
        if (shouldUseDefaultView(adView)) {
            return  super.createView(adView, context, custom);
        }

        if (adType == AutoRefreshable.APP && appInstallAd != null) {
            com.google.android.gms.ads.formats.NativeAppInstallAdView appInstallAdView = new com.google.android.gms.ads.formats.NativeAppInstallAdView(context);

            if (adView.getAdTitleView() != null) {
                // A title view outside the clickable set is not registered as the headline asset;
                // the same rule applies to body, action, icon and image below.
                if (clickableViews == null || clickableViews.contains(adView.getAdTitleView())) {
                    appInstallAdView.setHeadlineView(adView.getAdTitleView());
                }
            }
            if (adView.getAdBodyView() != null) {
                if (clickableViews == null || clickableViews.contains(adView.getAdBodyView())) {
                    appInstallAdView.setBodyView(adView.getAdBodyView());
                }
            }

            if (adView.getAdActionView() != null) {
                if (clickableViews == null || clickableViews.contains(adView.getAdActionView()))
                appInstallAdView.setCallToActionView(adView.getAdActionView());
            }
            if (adView.getAdIconView() != null) {
                // The icon slot counts only when it holds an ImageView, which the app-install
                // wrapper registers as the icon asset.
                if ((clickableViews == null || clickableViews.contains(adView.getAdIconView())) && adView.getAdIconView().getImageView() != null) {
                    appInstallAdView.setIconView(adView.getAdIconView().getImageView());
                }
            }

            if (adView.getAdPrimaryView() != null) {
                // In ImageView mode the primary container's plain image view is registered. In
                // MediaView mode the shared MediaView is registered without checking the clickable
                // set.
                if (primaryViewMode == PrimaryViewMode.ImageView) {
                    if (clickableViews == null || clickableViews.contains(adView.getAdPrimaryView())) {
                        ImageView primaryImageView = adView.getAdPrimaryView().getNormalImageView();
                        if (primaryImageView != null) {
                            appInstallAdView.setImageView(primaryImageView);
                        }
                    }
                } else if (primaryViewMode == PrimaryViewMode.MediaView) {
                    if (mediaView != null) {
                        appInstallAdView.setMediaView(mediaView);
                    }
                }
            }

            appInstallAdView.setNativeAd(appInstallAd);

            // The custom layout keeps its own width and height when it has layout params;
            // otherwise it is added as wrap_content in both directions.
            ViewGroup.LayoutParams params = custom.getLayoutParams();
            int width = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width;
            int height = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
            appInstallAdView.addView(custom, width, height);

            appInstallAdView.setVisibility(View.VISIBLE);

            // Kept so that destroy can unbind the media view from this wrapper.
            admobAppInstallAdView = appInstallAdView;

            return appInstallAdView;
        } else if (adType == AutoRefreshable.CONTENT && contentAd != null) {
            NativeContentAdView contentContentView = new NativeContentAdView(context);

            if (adView.getAdTitleView() != null) {
                if (clickableViews == null || clickableViews.contains(adView.getAdTitleView())) {
                    contentContentView.setHeadlineView(adView.getAdTitleView());
                }
            }
            if (adView.getAdBodyView() != null) {
                if (clickableViews == null || clickableViews.contains(adView.getAdBodyView())) {
                    contentContentView.setBodyView(adView.getAdBodyView());
                }
            }

            if (adView.getAdActionView() != null) {
                if (clickableViews == null || clickableViews.contains(adView.getAdActionView())) {
                    contentContentView.setCallToActionView(adView.getAdActionView());
                }
            }
            if (adView.getAdIconView() != null) {
                if ((clickableViews == null || clickableViews.contains(adView.getAdIconView())) && adView.getAdIconView().getImageView() != null) {
                    // Content ads carry a logo rather than an icon, so the framework's icon slot
                    // is registered as the logo view.
                    contentContentView.setLogoView(adView.getAdIconView().getImageView());
                }
            }

            if (adView.getAdPrimaryView() != null) {
                if (primaryViewMode == PrimaryViewMode.ImageView) {
                    if (clickableViews == null || clickableViews.contains(adView.getAdPrimaryView())) {
                        ImageView primaryImageView = adView.getAdPrimaryView().getNormalImageView();
                        if (primaryImageView != null) {
                            contentContentView.setImageView(primaryImageView);
                        }
                    }
                } else if (primaryViewMode == PrimaryViewMode.MediaView) {
                    if (mediaView != null) {
                        contentContentView.setMediaView(mediaView);
                    }
                }
            }
            contentContentView.setNativeAd(contentAd);

            ViewGroup.LayoutParams params = custom.getLayoutParams();
            int width = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width;
            int height = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
            contentContentView.addView(custom, width, height);

            contentContentView.setVisibility(View.VISIBLE);

            contentAdView = contentContentView;
            return contentContentView;
        } else {
            return super.createView(adView, context, custom);
        }
    }

    @Override
    protected void destroy() {
        super.destroy();

        // When the ad carries video and a wrapper was built, the wrapper is bound again with no
        // media view before the ad is destroyed.
        if (appInstallAd != null) {
            if (appInstallAd.getVideoController().hasVideoContent() && admobAppInstallAdView != null) {
                admobAppInstallAdView.setMediaView(null);
                admobAppInstallAdView.setNativeAd(appInstallAd);
            }

            appInstallAd.destroy();
            appInstallAd = null;
        }

        if (contentAd != null) {
            if (contentAd.getVideoController().hasVideoContent() && contentAdView != null) {
                contentAdView.setMediaView(null);
                contentAdView.setNativeAd(contentAd);
            }

            contentAd.destroy();
            contentAd = null;
        }

        // Dropping every reference, including primaryViewMode, leaves later performAction and
        // attachPrimaryView calls without either mode's special handling.
        admobAppInstallAdView = null;
        contentAdView = null;
        if (clickableViews != null) {
            clickableViews.clear();
        }
        clickableViews = null;
        mediaView = null;
        primaryViewMode = null;
    }

    @Override
    public void performAction(int option, boolean remain, AcbNativeAd.ActionListener listener) {
        // In MediaView mode only the auto-click-primary-view bit is cleared and all other option
        // bits pass through unchanged, so the base class is not asked to auto-click the primary
        // view.
        if (primaryViewMode == PrimaryViewMode.MediaView) {
            option = option & ~AUTO_OPTION_CLICK_PRIMARY_VIEW;
        }
        super.performAction(option, remain, listener);
    }

    @Override
    protected void attachPrimaryView(Context context, AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        if (primaryViewMode == PrimaryViewMode.MediaView) {
            // One MediaView is reused. It is detached from its previous parent first, because an
            // Android view can have only one parent and adding it elsewhere would throw.
            if (mediaView == null) {
                mediaView = new com.google.android.gms.ads.formats.MediaView(context);
            }
            ViewParent parent = mediaView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(mediaView);
            }
            acbNativeAdPrimaryView.setContentView(mediaView);
        } else if (primaryViewMode == PrimaryViewMode.ImageView) {
            super.attachPrimaryView(context, acbNativeAdPrimaryView);
        }
    }

    @Override
    protected void setClickableViews(View container, List<View> clickableViews) {
        // The list is copied into a set, so the many membership checks in createView run in
        // constant time and later changes to the caller's list have no effect.
        this.clickableViews = new HashSet<>(clickableViews);
    }

    @Override
    public boolean canHandleView(AcbNativeAdContainerView adView) {
        View adTitleView = adView.getAdTitleView();
        View adBodyView = adView.getAdBodyView();
        View adActionView = adView.getAdActionView();
        AcbNativeAdIconView adIconView = adView.getAdIconView();
        View adCornerView = adView.getAdCornerView();
        ViewGroup adChoiceView = adView.getAdChoiceView();
        // Returns true as soon as the container lacks the corner view or the AdChoices view, or
        // lacks a slot for an asset this ad actually has. Content ads check title and body;
        // app-install ads check title, icon and action.
        if (adType == AutoRefreshable.CONTENT && contentAd != null) {
            return (adCornerView == null ||
                    adChoiceView == null ||
                    (adTitleView == null && contentAd.getHeadline() != null) ||
                    (adBodyView == null && contentAd.getBody() != null) );
        } else if (adType == AutoRefreshable.APP && appInstallAd != null) {
            return (adCornerView == null ||
                    adChoiceView == null ||
                    (adTitleView == null && appInstallAd.getHeadline() != null) ||
                    (adIconView == null && appInstallAd.getIcon() != null) ||
                    (adActionView == null && appInstallAd.getCallToAction() != null));
        }
        // With no ad of either kind the answer is false.
        return false;
    }

    @Override
    public boolean supportsCustomView() {
        return true;
    }

    @Override
    public String getBody() {
        CharSequence body = null;
        if (adType == AutoRefreshable.APP && appInstallAd != null) {
            body = appInstallAd.getBody();
        } else if (adType == AutoRefreshable.CONTENT && contentAd != null) {
            body = contentAd.getBody();
        }
        if (body == null) {
            return "";
        }
        return String.valueOf(body);
    }

    @Override
    public String getTitle() {
        // If the headline is empty, it is read once more. Whether that second read produced text
        // is logged as a success or failure event, and the second value is returned.
        String title = getHeadlineText();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        String admobTitleAgain = getHeadlineText();
        String[] params = TextUtils.isEmpty(admobTitleAgain) ? new String[]{"result", "failure"}: new String[]{"result", "success"};
        com.tormerio.app.analytics.AppEventLogger.logEvent("AcbAd_getAdmobTitleAgain", params);
        return admobTitleAgain;
    }

    @Override
    public String getStore() {
        // Neither ad kind supplies a store or price value here.
        return "";
    }

    @Override
    public String getIconUrl() {
        // App-install ads supply their icon and content ads their logo, and the image's URI is
        // returned as a string.
        com.google.android.gms.ads.formats.NativeAd.Image icon = null;
        if (adType == AutoRefreshable.APP && appInstallAd != null) {
            icon = appInstallAd.getIcon();
        } else if (adType == AutoRefreshable.CONTENT && contentAd != null) {
            icon = contentAd.getLogo();
        }
        if (icon == null) {
            return "";
        }
        try {
            Uri uri = icon.getUri();
            if (uri != null) {
                return uri.toString();
            }
        } catch (Error e) {
        }
        return "";
    }

    @Override
    public String getImageUrl() {
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = null;

        if (adType == AutoRefreshable.APP && appInstallAd != null) {
            images = appInstallAd.getImages();
        } else if (adType == AutoRefreshable.CONTENT && contentAd != null) {
            images = contentAd.getImages();
        }

        if (images == null || images.isEmpty()) {
            return "";
        }

        // Returns the URI of the first image that is non-null and has a URI. For example, given a
        // null entry, then an image without a URI, then one with a URI, the third image's URI is
        // returned.
        for (com.google.android.gms.ads.formats.NativeAd.Image image : images) {
            if (image == null) {
                continue;
            }
            Uri uri = image.getUri();
            if (uri == null) {
                continue;
            }
            return uri.toString();
        }
        return "";
    }

    @Override
    public String getAdvertiser() {
        CharSequence advertiser = null;
        if (adType == AutoRefreshable.APP && appInstallAd != null) {
            advertiser = appInstallAd.getCallToAction();
        } else if (adType == AutoRefreshable.CONTENT && contentAd != null) {
            advertiser = contentAd.getAdvertiser();
        }
        if (advertiser == null) {
            return "";
        }
        return String.valueOf(advertiser);
    }

    @Override
    public String getPrice() {
        return "";
    }

    @Override
    public void onUnbind() {

    }
    /**
     * Reports a click; the adapter calls it when the user leaves the app.
     */
    public void reportAdClicked () {
        notifyAdClicked();
    }

}
