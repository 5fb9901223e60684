// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): NativeAppInstallAd. With no ad server its assets
// are empty: getHeadline(), getImages(), getBody(), getIcon(), getCallToAction(), getVideoController(), destroy().
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    public CharSequence getHeadline() {
        return null;
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public CharSequence getBody() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public CharSequence getCallToAction() {
        return null;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public void destroy() {
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
