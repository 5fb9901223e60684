package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalmelor.lockscreen.util.AppUtils;

/**
 * TextView with a light band sweeping across its text, redrawn every 80 ms.
 */
public class TwinkleTextView extends TextView {
    private Paint paint;
    private LinearGradient mLinearGradient;
    private int offset;
    private Matrix mGradientMatrix;
    private int mViewWidth = 0;

    private Handler animHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                TwinkleTextView.this.postInvalidate();
            }
        }
    };

    public TwinkleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is built only once, on the first change to a non-zero width; later size
        // changes keep it.
        if (mViewWidth != 0) {
            return;
        }
        mViewWidth = getMeasuredWidth();
        if (mViewWidth > 0) {
            paint = getPaint();
            // The band spans from -width to 0: dim at the edges and white through its middle 40%.
            mLinearGradient = new LinearGradient(-mViewWidth, 0, 0, 0,
                    new int[]{0x4C000000, Color.WHITE, Color.WHITE, 0x4C000000},
                    new float[]{0, 0.3f, 0.7f, 1},
                    Shader.TileMode.CLAMP);
            paint.setShader(mLinearGradient);
            paint.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Medium.ttf"));
            mGradientMatrix = new Matrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (mGradientMatrix == null) {
            return;
        }
        // Slide the highlight across the text and wrap around
        offset += (mViewWidth / 10);
        if (offset > mViewWidth * 2.0f) {
            offset = -mViewWidth;
        }
        mGradientMatrix.setTranslate(offset, 0);
        mLinearGradient.setLocalMatrix(mGradientMatrix);

        // Removing pending messages keeps a single redraw scheduled, so repeated draws do not
        // speed up the animation.
        animHandler.removeMessages(100);
        animHandler.sendEmptyMessageDelayed(100, 80);
    }
}
