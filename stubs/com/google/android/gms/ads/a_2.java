// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): AdListener. a() loaded, a(int) failed to load,
// b() opened (a tap on the ad), c() closed, d() left the application.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
