// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): PublisherAdView, a banner that is a plain view.
// A load ends on the main looper in a.d's answer (loaded, or failed with its code); a tap on the view is the
// listener's b() (ad opened).
package com.google.android.gms.ads.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.a_2;

public class e extends FrameLayout {
    private a_2 listener;

    public e(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.b();
                }
            }
        });
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(com.google.android.gms.ads.d... sizes) {
    }

    public void a(d request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (d.answer < 0) {
                    listener.a();
                } else {
                    listener.a(d.answer);
                }
            }
        });
    }

    public void a() {
        listener = null;
    }
}
