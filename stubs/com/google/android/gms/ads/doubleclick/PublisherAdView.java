// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): PublisherAdView, a banner that is a plain view:
// one solid shape of the requested size in dp with the word "Ad". A load ends on the main looper in
// PublisherAdRequest's answer (loaded, or failed with its code); a tap on the view is the listener's onAdOpened().
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public class PublisherAdView extends FrameLayout {
    private AdListener listener;

    public PublisherAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(com.google.android.gms.ads.AdSize... sizes) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(255, 193, 7));
        banner.setGravity(Gravity.CENTER);
        addView(banner, new LayoutParams(Math.round(sizes[0].width * density), Math.round(sizes[0].height * density),
                Gravity.CENTER));
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (PublisherAdRequest.answer < 0) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(PublisherAdRequest.answer);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
