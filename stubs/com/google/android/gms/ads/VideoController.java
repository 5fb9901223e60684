// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): the video controller of a native ad;
// hasVideoContent() tells whether the ad has video content (a stand-in ad has none).
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
