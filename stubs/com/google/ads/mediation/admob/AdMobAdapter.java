// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): AdMobAdapter, whose class names the network
// extras of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
