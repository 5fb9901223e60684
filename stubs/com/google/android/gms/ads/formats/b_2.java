// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): MediaView, a plain view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class b_2 extends FrameLayout {
    public b_2(Context context) {
        super(context);
    }
}
