// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): AdListener. onAdLoaded(), onAdFailedToLoad(int),
// onAdOpened() (a tap on the ad), onAdClosed(), onAdLeftApplication().
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
