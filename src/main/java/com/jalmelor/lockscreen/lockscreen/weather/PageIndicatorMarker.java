/*
 * Holds two stacked images, one for the active look and one for the inactive look, and switches
 * between them by changing their alpha and the active image's scale. The images are looked up in
 * onFinishInflate, so setDrawables and the select methods work only on a marker created by layout
 * inflation. Each select call either cancels running animations and sets the end values at once,
 * or animates to them over 175ms.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.screen.lock.theme.wallpaper.R;

public class PageIndicatorMarker extends FrameLayout {

    private ImageView activeImage;
    private ImageView inactiveImage;
    private boolean selected = false;

    public PageIndicatorMarker(Context context) {
        this(context, null);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        activeImage = (ImageView) findViewById(R.id.active);
        inactiveImage = (ImageView) findViewById(R.id.inactive);
    }

    public void setDrawables(int activeResource, int inactiveResource) {
        Resources resources = getResources();
        activeImage.setImageDrawable(resources.getDrawable(activeResource));
        inactiveImage.setImageDrawable(resources.getDrawable(inactiveResource));
    }

    /**
     * Active look: the active image is opaque at full size and the inactive image is transparent.
     */
    void selectActive(boolean immediate) {
        if (immediate) {
            // Running animations are cancelled first so they cannot overwrite the values set
            // below.
            activeImage.animate().cancel();
            activeImage.setAlpha(1f);
            activeImage.setScaleX(1);
            activeImage.setScaleY(1);

            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(0f);
        } else {
            activeImage.animate().alpha(1).scaleX(1).scaleY(1).setDuration(175).start();
            inactiveImage.animate().alpha(0).setDuration(175).start();
        }

        selected = true;
    }

    /**
     * Inactive look: the inactive image is opaque and the active image is transparent and shrunk
     * to half size, so a later activation grows it back to full size.
     */
    void selectInactive(boolean immediate) {
        if (immediate) {
            inactiveImage.animate().cancel();
            inactiveImage.setAlpha(1f);

            activeImage.animate().cancel();
            activeImage.setAlpha(0f);
            activeImage.setScaleX(0.5f);
            activeImage.setScaleY(0.5f);
        } else {
            inactiveImage.animate().alpha(1).setDuration(175).start();
            activeImage.animate().alpha(0).scaleX(0.5f).scaleY(0.5f).setDuration(175).start();
        }

        selected = false;
    }
}
