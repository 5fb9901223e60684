// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): AdRequest, named only to check the SDK is there.
package com.google.android.gms.ads;

public final class AdRequest {
}
