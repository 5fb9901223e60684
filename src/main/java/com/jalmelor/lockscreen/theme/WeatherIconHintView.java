/*
 * Draws a pulsing hint: a small solid white dot with a white ring that grows outward and fades as
 * an animator repeats from 0 to 1. The paints are set up after inflation and the centre is taken
 * on each layout pass. Drawing happens only while the animator runs, so startPulse and stopPulse
 * decide whether anything is visible.
 */
package com.jalmelor.lockscreen.theme;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelor.lockscreen.util.DisplayUtils;

public class WeatherIconHintView extends View {

    private Paint solidPaint = new Paint();
    private Paint ringPaint = new Paint();
    private int centerX;
    private int centerY;
    /**
     * Field initialisers run after the super constructor has set the context, so getContext is
     * usable here.
     */
    private int radius = DisplayUtils.dpToPx(getContext(), 3.3f);
    private float progress = 0f;
    private ValueAnimator pulseAnimator;
    private PaintFlagsDrawFilter drawFilter;

    public WeatherIconHintView(Context context) {
        super(context);
    }

    public WeatherIconHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initPaints();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            canvas.drawCircle(centerX, centerY, radius, solidPaint);
            // At progress 0 the ring has alpha 204 and the dot's radius; at 0.5 it has alpha 102
            // and twice the radius; at 1 it is fully transparent at three times the radius.
            ringPaint.setAlpha(Math.round(204f * (1f - progress)));
            canvas.drawCircle(centerX, centerY, radius * (1 + progress * 2f), ringPaint);
        }
    }

    private void initPaints() {
        solidPaint.setColor(Color.WHITE);
        solidPaint.setAntiAlias(true);
        solidPaint.setDither(true);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void startPulse() {
        // Each call builds a new animator; one already running is cancelled first, so two never
        // drive the ring at once.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        createAnimator();
        pulseAnimator.start();
    }

    public void stopPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
            // One more redraw lets onDraw see no running animator and clear the dot and ring.
            postInvalidate();
        }
    }

    private void createAnimator() {
        pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(800);
        // Each cycle lasts 800 ms and repeats until cancelled. The update uses postInvalidate,
        // which may be called from any thread.
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                postInvalidate();
            }

        });
    }

}
