package com.jalmelor.lockscreen.setting.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A view that shows a bitmap with an optional starting matrix and needs no zoom limits.
 */
public interface BitmapDisplayView {
    void setBitmap(Bitmap bitmap, Matrix matrix);
}
