// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): NativeAppInstallAd. With no ad server its assets
// are empty: b() headline, c() images, d() body, e() icon, f() call to action, j() video controller, k() destroy.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class g extends c_2 {
    public CharSequence b() {
        return null;
    }

    public List<c_2.b_2> c() {
        return Collections.emptyList();
    }

    public CharSequence d() {
        return null;
    }

    public c_2.b_2 e() {
        return null;
    }

    public CharSequence f() {
        return null;
    }

    public VideoController j() {
        return new VideoController();
    }

    public void k() {
    }

    public interface a_2 {
        void a(g ad);
    }
}
