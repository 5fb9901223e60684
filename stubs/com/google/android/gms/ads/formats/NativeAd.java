// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): NativeAd and its Image (getUri()).
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
