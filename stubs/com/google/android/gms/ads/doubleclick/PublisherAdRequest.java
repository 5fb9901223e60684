// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): PublisherAdRequest and its Builder.
// There is no ad server here: every load ends in the answer below, by default -1 (a fill). Tests may set it to
// a failure code, such as 3 (no fill).
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public final class PublisherAdRequest {
    public static int answer = -1;

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder addTestDevice(String testDeviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
