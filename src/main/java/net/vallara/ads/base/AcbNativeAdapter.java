package net.vallara.ads.base;

import android.content.Context;

/**
 * An adapter whose ads are AcbNativeAds.
 */
public abstract class AcbNativeAdapter extends AdAdapter {
    public AcbNativeAdapter(Context context, AdItem adItem) {
        super(context, adItem);
    }
}
