package net.vallara.ads.base.ContainerView;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The icon place of a native ad layout: a frame holding one ImageView.
 */
public class AcbNativeAdIconView extends FrameLayout {
    private final ImageView imageView;

    public AcbNativeAdIconView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
