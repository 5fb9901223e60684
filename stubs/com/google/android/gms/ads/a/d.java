// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): PublisherAdRequest and its Builder.
// There is no ad server here: every load ends in the answer below, by default -1 (a fill). Tests may set it to
// a failure code, such as 3 (no fill).
package com.google.android.gms.ads.a;

import android.os.Bundle;

public final class d {
    public static int answer = -1;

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
