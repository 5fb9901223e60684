// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): NativeAd and its Image (b() is the image's URI).
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class c_2 {
    public abstract static class b_2 {
        public abstract Uri b();
    }
}
