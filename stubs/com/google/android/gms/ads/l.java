// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): VideoOptions and its Builder (start muted).
package com.google.android.gms.ads;

public final class l {
    final boolean startMuted;

    l(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static final class a_2 {
        private boolean startMuted = true;

        public a_2 a(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public l a() {
            return new l(startMuted);
        }
    }
}
