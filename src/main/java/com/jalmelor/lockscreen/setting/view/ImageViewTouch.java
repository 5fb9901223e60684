package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that the user pans with one finger and zooms with two. The bitmap is first fitted
 * into the view and centred (the base scale); the user's zoom is kept between the minimum and
 * maximum given with the bitmap, and the image is never moved off an edge it covers.
 */
public class ImageViewTouch extends ImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final RectF bitmapRect = new RectF();
    private float minScale = 1f;
    private float maxScale = 1f;
    private boolean matrixPending;
    private ImageViewTypes.DisplayType displayType = ImageViewTypes.DisplayType.NONE;
    private ImageViewTypes.DrawableChangedListener drawableChangedListener;
    private ImageViewTypes.LayoutChangedListener layoutChangedListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(minScale, Math.min(maxScale, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setDisplayType(ImageViewTypes.DisplayType type) {
        displayType = type;
    }

    public ImageViewTypes.DisplayType getDisplayType() {
        return displayType;
    }

    /**
     * Shows the bitmap with the given starting user matrix (null: zoomed to minScale and centred)
     * and zoom limits relative to the fitted image.
     */
    public void setBitmapWithScale(Bitmap bitmap, Matrix matrix, float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        setImageBitmap(bitmap);
        userMatrix.reset();
        if (matrix != null) {
            userMatrix.set(matrix);
        } else {
            userMatrix.setScale(minScale, minScale);
        }
        matrixPending = true;
        if (getWidth() > 0 && getHeight() > 0) {
            fitBitmap();
        }
        if (drawableChangedListener != null) {
            drawableChangedListener.onDrawableChanged(getDrawable());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || matrixPending) {
            fitBitmap();
        }
        if (layoutChangedListener != null) {
            layoutChangedListener.onLayoutChanged(changed, left, top, right, bottom);
        }
    }

    private void fitBitmap() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float width = getDrawable().getIntrinsicWidth();
        float height = getDrawable().getIntrinsicHeight();
        float scale = Math.min(getWidth() / width, getHeight() / height);
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        if (matrixPending) {
            // The starting zoom is centred on the view.
            float userScale = getScale();
            userMatrix.setScale(userScale, userScale, getWidth() / 2f, getHeight() / 2f);
            matrixPending = false;
        }
        applyMatrix();
    }

    /** Keeps the image over every edge it can cover, centred on an axis where it is smaller. */
    private void applyMatrix() {
        RectF rect = getBitmapRect();
        if (rect != null) {
            float dx = 0;
            float dy = 0;
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            userMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** The user's zoom over the fitted image. */
    public float getScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMinScale() {
        return minScale;
    }

    /** The scale that fits the bitmap into the view. */
    public float getBaseScale() {
        float[] values = new float[9];
        baseMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The fitted and user matrices together: bitmap pixels to view pixels. */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        return displayMatrix;
    }

    /** Where the bitmap lies in the view, or null without one. */
    public RectF getBitmapRect() {
        if (getDrawable() == null) {
            return null;
        }
        bitmapRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageViewMatrix().mapRect(bitmapRect);
        return bitmapRect;
    }

    public void setOnDrawableChangedListener(ImageViewTypes.DrawableChangedListener listener) {
        drawableChangedListener = listener;
    }

    public void setOnLayoutChangeListener(ImageViewTypes.LayoutChangedListener listener) {
        layoutChangedListener = listener;
    }
}
