package net.vallara.ads.base;

import android.content.Context;
import android.view.View;

/**
 * An ad that is a ready view (a banner).
 */
public abstract class AcbExpressAd extends Ad {
    public AcbExpressAd(AdItem adItem) {
        super(adItem);
    }

    public abstract View createView(Context context);
}
