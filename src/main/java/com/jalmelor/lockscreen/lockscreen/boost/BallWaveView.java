package com.jalmelor.lockscreen.lockscreen.boost;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ball filled with a moving wave up to the progress level (0-100), drawn in the given colour
 * inside a ring of the base colour.
 */
public class BallWaveView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private int strokeWidth;
    private float frequency = 1f;
    private float amplitude = 0.1f;
    private int progress;
    private float phase;
    private boolean waving;
    private ValueAnimator phaseAnimator;

    public BallWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param frequency wave cycles across the ball
     * @param amplitude wave height as a share of the ball's diameter
     */
    public void setWaveParams(int strokeWidth, float frequency, float amplitude) {
        this.strokeWidth = strokeWidth;
        this.frequency = frequency;
        this.amplitude = amplitude;
        ringPaint.setStrokeWidth(strokeWidth);
    }

    public void setBaseColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    public void setColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Starts the phase animator; the wave stands still until resumeWave.
     */
    public void startAnimation() {
        if (phaseAnimator == null) {
            phaseAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
            phaseAnimator.setDuration(1500);
            phaseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            phaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (waving) {
                        phase = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                }
            });
        }
        phaseAnimator.start();
    }

    public void prepareWave() {
        waving = false;
        phase = 0;
        invalidate();
    }

    public void resumeWave() {
        waving = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (phaseAnimator != null) {
            phaseAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float radius = size / 2f - strokeWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float level = cy + radius - 2 * radius * progress / 100f;
        float waveHeight = amplitude * 2 * radius;
        wavePath.reset();
        wavePath.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 2) {
            double angle = frequency * 2 * Math.PI * (x - cx + radius) / (2 * radius) + phase;
            wavePath.lineTo(x, (float) (level + waveHeight * Math.sin(angle)));
        }
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.close();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius + strokeWidth / 2f, ringPaint);
    }
}
