package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height is its width times the scale set on it (wallpaper grid cells).
 */
public class ScalingRelativeLayout extends RelativeLayout {
    private float scaleNum = 1.6f;

    public ScalingRelativeLayout(Context context) {
        super(context);
    }

    public ScalingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleNum(float scaleNum) {
        if (this.scaleNum != scaleNum) {
            this.scaleNum = scaleNum;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) (width * scaleNum), MeasureSpec.EXACTLY));
    }
}
