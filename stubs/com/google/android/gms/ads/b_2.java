// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): AdLoader for native ads and its Builder.
// A load ends on the main looper in the answer that a.d (the request) stands for: a failure code, or a native ad
// with no content (a content ad when one is asked for, else an app-install ad).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.g;
import com.google.android.gms.ads.formats.i;

public final class b_2 {
    private final a_2 builder;

    b_2(a_2 builder) {
        this.builder = builder;
    }

    public void a(com.google.android.gms.ads.a.d request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int answer = com.google.android.gms.ads.a.d.answer;
                if (answer < 0 && builder.contentListener != null) {
                    builder.contentListener.a(new i());
                } else if (answer < 0 && builder.appInstallListener != null) {
                    builder.appInstallListener.a(new g());
                } else if (builder.adListener != null) {
                    builder.adListener.a(answer < 0 ? 3 : answer);
                }
            }
        });
    }

    public static final class a_2 {
        g.a_2 appInstallListener;
        i.a_2 contentListener;
        com.google.android.gms.ads.a_2 adListener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 a(g.a_2 listener) {
            appInstallListener = listener;
            return this;
        }

        public a_2 a(i.a_2 listener) {
            contentListener = listener;
            return this;
        }

        public a_2 a(com.google.android.gms.ads.a_2 listener) {
            adListener = listener;
            return this;
        }

        public a_2 a(com.google.android.gms.ads.formats.d options) {
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
