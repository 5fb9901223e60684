/*
 * Draws an animated stopwatch face: a white ring whose radius is 30% of the shorter side, with
 * small ticks and a pointer above it. start() resets to phase 1, an 800 ms intro in which the
 * ticks swing with an overshoot. Phase 2 follows, in which a filled wedge grows clockwise over 15
 * s, shrinks over the next 15 s, and repeats. Each onDraw posts another invalidate 60 ms later on
 * the main looper, which keeps the face redrawing. Paints and the handler come from
 * onFinishInflate and the geometry from onLayout, so drawing depends on both having run.
 */
package com.jalmelor.lockscreen.theme.speed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.app.framework.AppContextHolder;

public class ThemeSpeedStopwatch extends RelativeLayout {

    /**
     * Computed once from the application context when the class loads; offset is the 1 dp pointer
     * nudge used when the sweep reverses.
     */
    protected static final int strokeWidth = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2);
    protected static final int offset = DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 1);

    protected Paint strokePaint;
    protected Paint fillPaint;
    
    protected int centerX = 0;
    protected int centerY = 0;
    protected int radius = 0;
    protected RectF arcRect;
    protected RectF pointerRect;
    protected RectF leftTickRect;
    protected RectF rightTickRect;

    private View root;
    
    /**
     * clockwise remembers the current sweep direction, so onDraw can flag through phaseChanged the
     * one frame in which it flips.
     */
    protected boolean clockwise = true;
    protected boolean phaseChanged = false;

    protected int phase = 1;

    protected int angle = -180;
    protected long startTime = 0;

    protected Handler handler;
    protected Interpolator interpolator;

    public ThemeSpeedStopwatch(Context context) {
        super(context);
        interpolator = new OvershootInterpolator();
    }

    public ThemeSpeedStopwatch(Context context, AttributeSet attrs) {
        super(context, attrs);
        interpolator = new OvershootInterpolator();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initPaints();
        root = this;
        handler = new Handler(Looper.getMainLooper());
    }

    protected void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getWidth();
        int height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
        radius = width > height ? height * 3 / 10 : width * 3 / 10;

        // The fill rect is inset by 2 dp, matching the stroke width, so the wedge sits inside the
        // ring.
        int d = radius - DisplayUtils.dpToPx(AppContextHolder.getAppContext(), 2);
        arcRect = new RectF(centerX - d, centerY - d, centerX + d, centerY + d);
        
        
        int pointerWidth = DisplayUtils.dpToPx(getContext(), 4);
        int pointerHeight = DisplayUtils.dpToPx(getContext(), 2);
        int gap = DisplayUtils.dpToPx(getContext(), 2);
        pointerRect = new RectF(centerX - pointerWidth/2, centerY - radius - gap - pointerHeight, 
                                centerX + pointerWidth/2, centerY - radius - gap);
        
        int leftTickWidth = DisplayUtils.dpToPx(getContext(), 6);
        int leftTickGap = DisplayUtils.dpToPx(getContext(), 2);
        int leftTickHeight = DisplayUtils.dpToPx(getContext(), 4);
        leftTickRect = new RectF(centerX - leftTickWidth/2, centerY - radius - leftTickGap - leftTickHeight, 
                                 centerX + leftTickWidth/2, centerY - radius - leftTickGap);
        
        int rightTickWidth = DisplayUtils.dpToPx(getContext(), 3);
        int rightTickGap = DisplayUtils.dpToPx(getContext(), 2);
        int rightTickHeight = DisplayUtils.dpToPx(getContext(), 2);
        // The right tick is centred like the left one but is narrower and half its height, filling
        // the lower 2 dp of the left tick's span; both end 2 dp above the ring.
        rightTickRect = new RectF(centerX - rightTickWidth/2, centerY - radius - rightTickHeight - rightTickGap, 
                                  centerX + rightTickWidth/2, centerY - radius - rightTickHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, strokePaint);

        if (phase == 2) {
            long timeDelta = System.currentTimeMillis() - startTime;

            long fullCircle = 15000;
            // Angles count from 3 o'clock, so 270 is the top. At 3750 ms the sweep is 90 and
            // circles is 0, giving a quarter wedge from the top to 3 o'clock. At 18750 ms circles
            // is 1, so the start is 0 and the sweep 270: the leading edge moves on while the tail
            // stays at the top.
            long timePassed = timeDelta % fullCircle;
            long circles = timeDelta / fullCircle;

            int start = 0, sweep = 0;
            sweep = (int) (timePassed * 360 / fullCircle) % 360;
            if (circles % 2 == 0) {
                if (!clockwise) {
                    clockwise =  true;
                    phaseChanged = true;
                }
                start = 270;
            } else {
                if (clockwise) {
                    clockwise =  false;
                    phaseChanged = true;
                }
                start = (270 + sweep) % 360;
                sweep = 360 - sweep;
            }

            canvas.drawArc(arcRect, start, sweep, true, fillPaint);
            canvas.drawRect(leftTickRect, fillPaint);
            canvas.drawRect(rightTickRect, fillPaint);
            // On the frame where the direction flips, the pointer's top moves down by offset,
            // drawing it 1 dp shorter; it is restored right after.
            if (phaseChanged) {
                pointerRect.top += offset;
            }
            canvas.rotate(45, centerX, centerY);
            canvas.drawRect(pointerRect, fillPaint);
            canvas.rotate(0, centerX, centerY);
            if (phaseChanged) {
                pointerRect.top -= offset;
                phaseChanged = false;
            }
        } else if (phase == 1) {
            long timeDelta = System.currentTimeMillis() - startTime;

            long fullCircle = 800;
            // After 800 ms the intro ends: phase 2 begins with a fresh startTime, and this frame
            // draws nothing more.
            if (timeDelta > fullCircle) {
                phase = 2;
                postInvalidate();
                startTime = System.currentTimeMillis();
                return;
            }
            float percent = timeDelta * 1.f / fullCircle;
            // OvershootInterpolator maps 0 to 0 and 1 to 1 and rises above 1 in between, so angle
            // moves from 180 to 360 and swings past 360 first.
            angle = (int) (Math.abs(-180) * (interpolator.getInterpolation(percent) + 1.f));

            canvas.rotate(angle, centerX, centerY);
            canvas.drawRect(leftTickRect, fillPaint);
            canvas.drawRect(rightTickRect, fillPaint);
            // The total rotation is angle + 360 - angle + 45 = 405, which is 45 degrees, so the
            // pointer stays fixed while the ticks swing.
            canvas.rotate(360 - angle + 45, centerX, centerY);
            canvas.drawRect(pointerRect, fillPaint);
            canvas.rotate(0, centerX, centerY);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        }, 60);

    }

    public void start() {
        phase = 1;
        angle = -180;
        startTime = System.currentTimeMillis();
        postInvalidate();
    }

    
}
