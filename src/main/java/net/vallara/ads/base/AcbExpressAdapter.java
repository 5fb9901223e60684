package net.vallara.ads.base;

import android.content.Context;

/**
 * An adapter whose ads are AcbExpressAds (banners).
 */
public abstract class AcbExpressAdapter extends AdAdapter {
    public AcbExpressAdapter(Context context, AdItem adItem) {
        super(context, adItem);
    }
}
