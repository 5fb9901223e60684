// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): NativeContentAd. With no ad server its assets
// are empty: b() headline, c() images, d() body, e() logo, f() advertiser, h() video controller, i() destroy.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class i extends c_2 {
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

    public VideoController h() {
        return new VideoController();
    }

    public void i() {
    }

    public interface a_2 {
        void a(i ad);
    }
}
