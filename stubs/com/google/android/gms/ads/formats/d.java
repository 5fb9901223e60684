// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): NativeAdOptions and its Builder; the options change nothing here.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.l;

public final class d {
    public static final class a_2 {
        public a_2 a(boolean returnUrlsForImageAssets) {
            return this;
        }

        public a_2 b(boolean requestMultipleImages) {
            return this;
        }

        public a_2 a(int imageOrientation) {
            return this;
        }

        public a_2 b(int adChoicesPlacement) {
            return this;
        }

        public a_2 a(l videoOptions) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
