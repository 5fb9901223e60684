package com.jalmelor.lockscreen.lockscreen.weather.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;
import com.jalmelor.lockscreen.util.DisplayUtils;

/**
 * One background animation of a weather page. animator runs the main loop (0 to 1, repeated);
 * startAnimator plays once when a subclass starts it and then hands over to idleAnimator, which
 * swings back and forth. draw() picks the frame for the running state: animated while animator or
 * startAnimator runs, background while idling, static when stopped.
 */
public abstract class WeatherAnimation {
    protected static final Point ScreenSize = new Point();

    protected WeatherAnimView view;
    protected WeatherAnimView animView;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected float alphaScale = 1.0f;
    protected ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    protected ValueAnimator startAnimator = ValueAnimator.ofFloat(0f, 1f);
    protected ValueAnimator idleAnimator = ValueAnimator.ofFloat(0f, 1f);
    private boolean started;

    public WeatherAnimation(WeatherAnimView view) {
        this.view = view;
        this.animView = view;
        ScreenSize.set(DisplayUtils.getScreenWidth(view.getContext()), DisplayUtils.getScreenHeight(view.getContext()));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        idleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        idleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        startAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (started && !cancelled) {
                    idleAnimator.start();
                }
            }
        });
    }

    public void start() {
        started = true;
        startAnimation();
    }

    public void stop() {
        started = false;
        animator.cancel();
        startAnimator.cancel();
        idleAnimator.cancel();
        view.invalidate();
    }

    public void startAnimation() {
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void setAlpha(float alpha) {
        alphaScale = alpha;
        paint.setAlpha(Math.round(255 * alpha));
    }

    /**
     * Vertical animations fade out as the detail page scrolls up.
     */
    public boolean isVertical() {
        return true;
    }

    public void draw(Canvas canvas) {
        if (startAnimator.isRunning() || (animator.isRunning() && !idleAnimator.isRunning())) {
            drawAnimatedFrame(canvas);
        } else if (idleAnimator.isRunning()) {
            drawBackgroundFrame(canvas);
        } else {
            drawStaticFrame(canvas);
        }
    }

    public void drawAnimatedFrame(Canvas canvas) {
        drawAnimated(canvas);
    }

    public void drawBackgroundFrame(Canvas canvas) {
        drawIdle(canvas);
    }

    public void drawStaticFrame(Canvas canvas) {
        drawStatic(canvas);
    }

    public void drawAnimated(Canvas canvas) {
    }

    public void drawIdle(Canvas canvas) {
    }

    public void drawStatic(Canvas canvas) {
    }
}
