package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelor.lockscreen.util.DisplayUtils;

/**
 * Draws three stacked chevrons with a white band that scrolls vertically through them every 80 ms.
 * Sizes come from dp in readDimensions; the field defaults apply only until then.
 */
public class TwinkleView extends View {

    // attrs
    private int paddingBottom = 0;

    private int spacing = 24;
    private int halfWidth = 27;
    private int tickSize = 18;

    // calculated field
    private int viewHeight;
    private int viewWidth;
    private int centerX;
    private int baseY;
    private int gradientHeight;

    private int scrollOffset;

    private Paint paint;
    private LinearGradient gradient;
    private Matrix matrix;

    public TwinkleView(Context context) {
        super(context);
        init(context);
    }

    public TwinkleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwinkleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        readDimensions(context);
    }

    private void readDimensions(Context context) {
        // read the paddingBottom
        paddingBottom = getPaddingBottom();
        // With density 2.0 these give spacing 16, halfWidth 18 and tickSize 12 px.
        spacing = DisplayUtils.dpToPx(context, 8.0F);
        halfWidth = DisplayUtils.dpToPx(context, 9.0F);
        tickSize = DisplayUtils.dpToPx(context, 6.0F);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change initializes the shader. Later resizes keep the original
        // width, centre and gradient.
        if (viewWidth != 0)
            return;

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (viewWidth > 0) {
            // update parameters
            paddingBottom = 0;
            centerX = viewWidth / 2;

            // The band spans all three chevrons plus the 4 px stroke. With density 2.0: 16*2 +
            // 12*3 + 4 = 72 px.
            gradientHeight = spacing * 2 + tickSize * 3 + 4;
            // The bottom chevron's base: 16*2 + 12 + 4 = 48 px at density 2.0. The top chevron's
            // apex then lands at 48 - 2*16 - 12 = 4 px, leaving room for the stroke.
            baseY = spacing * 2 + tickSize + 4;
            // Edges are 30% black alpha and the middle 40% is opaque white. CLAMP keeps the
            // chevrons dim whenever the band is translated away from them.
            gradient = new LinearGradient(0f, baseY - gradientHeight, 0f, baseY,
                    new int[]{0x4C000000, 0xFFFFFFFF, 0xFFFFFFFF, 0x4C000000}, new float[]{0f, 0.3f, 0.7f, 1f},
                    Shader.TileMode.CLAMP);
            paint.setShader(gradient);
            paint.setStrokeWidth(4);

            matrix = new Matrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // baseY is reset on each frame because the loop below moves it up by spacing per chevron.
        baseY = spacing * 2 + tickSize + 4;
        for (int i = 0; i < 3; ++i) {
            // The left stroke ends at centerX + 1 so it overlaps the right stroke at the apex and
            // leaves no gap.
            canvas.drawLine(centerX - halfWidth, baseY, centerX + 1, baseY - tickSize, paint);
            canvas.drawLine(centerX, baseY - tickSize, centerX + halfWidth, baseY, paint);
            baseY -= spacing;
        }

        // Before the first size change there is no shader or matrix. Chevrons are then drawn with
        // a plain paint and no refresh is scheduled.
        if (matrix == null)
            return;

        // The band moves up one fifth of its height per frame: 14 px for a 72 px band. Once it
        // passes -72 it restarts at 144, so it re-enters from below after a pause.
        scrollOffset -= gradientHeight / 5;
        if (scrollOffset < -gradientHeight)
            scrollOffset = (int) (gradientHeight * 2.0f);

        matrix.setTranslate(0, scrollOffset);
        gradient.setLocalMatrix(matrix);
        // Removing the pending message first keeps at most one refresh queued, even when the
        // system also triggers redraws.
        mRefreshHandler.removeMessages(100);
        mRefreshHandler.sendEmptyMessageDelayed(100, 80);
    }

    // Redraws the view periodically to animate the gradient
    private Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                postInvalidate();
            }
        }
    };
}
