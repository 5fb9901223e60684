package net.vallara.ads.base.ContainerView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The main image place of a native ad layout: it shows its own ImageView, or a vendor's view set in its place.
 */
public class AcbNativeAdPrimaryView extends FrameLayout {
    private final ImageView normalImageView;

    public AcbNativeAdPrimaryView(Context context) {
        super(context);
        normalImageView = new ImageView(context);
        setContentView(normalImageView);
    }

    public ImageView getNormalImageView() {
        return normalImageView;
    }

    public void setContentView(View view) {
        removeAllViews();
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
