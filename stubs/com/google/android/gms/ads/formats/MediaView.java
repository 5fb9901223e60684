// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): MediaView, a plain view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
