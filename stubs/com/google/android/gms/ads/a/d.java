// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): PublisherAdRequest and its Builder.
// There is no ad server here: every load ends in the answer below, by default 3 (no fill). Tests may set it to
// another failure code, or to -1 for a fill.
package com.google.android.gms.ads.a;

import android.os.Bundle;

public final class d {
    public static int answer = 3;

    public static final class a_2 {
        public a_2 a(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public a_2 b(String contentUrl) {
            return this;
        }

        public a_2 a(String testDeviceId) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
