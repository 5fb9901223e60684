package com.jalmelor.lockscreen.setting.view;

import android.graphics.drawable.Drawable;

/**
 * Types shared by the zoomable image view and its users.
 */
public class ImageViewTypes {
    /**
     * How the image is first shown. NONE: at the given minimum zoom over the fitted image.
     */
    public enum DisplayType {
        NONE
    }

    public interface DrawableChangedListener {
        void onDrawableChanged(Drawable drawable);
    }

    public interface LayoutChangedListener {
        void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);
    }
}
