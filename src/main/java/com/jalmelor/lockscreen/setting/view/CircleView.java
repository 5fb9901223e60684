/*
 * Draws a ring animation on a black background: faint rings sweep outward from the center while a
 * second set of darker inner rings grows out to a fixed size. Each onDraw advances the shared
 * frame counter and posts an invalidate 40 ms later. Redraws stop once frame passes 50, about two
 * seconds in, and the view rests on its final drawing.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private Paint paint = new Paint();
    private int frame;
    private int height;
    private int width;
    private Handler handler = new Handler();
    private int centerY;
    private int centerX;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        setBackgroundColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        paint.setAntiAlias(true);
        paint.setDither(true);
        frame = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
        // Outer rings are drawn for frames 0 to 22. Inner rings start at frame 3 and hold their
        // full size from frame 11 on, where innerFrame is capped at 8.
        if (frame >= 0 && frame <= 22) {
            drawOuterRings(canvas, 0 + frame);
        }
        if (frame >= 3) {
            int innerFrame = frame - 3;
            if (innerFrame > 8) {
                innerFrame = 8;
            }
            drawInnerRings(canvas, innerFrame);
        }
        frame++;
        if (frame > 50) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 40);
    }

    private void drawOuterRings(Canvas canvas, int index) {
        int maxSquareDistance = 130;
        // easeOut(index/22) rises fast and then slows. At index 11 it is 0.75, so the first ring
        // sits at three quarters of centerY. Once the radius reaches 130 px short of centerY, the
        // sweep is over and nothing is drawn.
        int radius = (int) (centerY * easeOut(1 - (22 - index) * 1.0f / 22));
        if (radius >= centerY - maxSquareDistance) {
            return;
        }
        int ringLimits = 13;
        for (int i = 0; i < ringLimits; i++) {
            // Alpha rises from 0 on the first of the 13 rings to about 235 on the last, with rings
            // 13 px apart. When the radius exceeds centerX, as in a tall view, alpha is scaled
            // down further by how far past centerX the ring lies.
            int alpha = (int) ((1 - (ringLimits - i) * 1.0f / ringLimits) * 255);
            if (radius > centerX) {
                int delta = radius - centerX;
                alpha *= Math.abs(1 - delta * 1.0f / (centerY - centerX));
            }
            paint.setColor(0xFF323232);
            paint.setAlpha(alpha);
            // Rings inside 130 px are skipped but still advance the radius, leaving that area to
            // drawInnerRings.
            if (radius < maxSquareDistance) {
                radius += ringLimits;
                continue;
            }
            canvas.drawCircle(centerX, centerY, radius, paint);
            radius += ringLimits;
        }
    }

    private void drawInnerRings(Canvas canvas, int index) {
        int ringLimits = 13;
        int innerRadius = 130;
        int maxRadius = centerX + ringLimits * 8;
        // outerRadius eases from 130 px to centerX + 104 as index goes from 0 to 8. For example,
        // index 4 gives 130 + 0.75 * (centerX - 26).
        int outerRadius = (int) ((maxRadius - innerRadius) * easeOut(index * 1.0f / 8)) + innerRadius;
        if (outerRadius > maxRadius) {
            outerRadius = maxRadius;
        }
        int radius = innerRadius;
        while (radius <= outerRadius) {
            int logicalOffset = (outerRadius - radius) / ringLimits;
            paint.setColor(0xFF1F1F1F);
            if (logicalOffset >= 0 && logicalOffset <= 14) {
                // Alpha fades toward the outer edge: offset 0, the outermost ring, gets 5; offset
                // 7 gets 130; and offset 14 gets 255.
                int alpha = (int) (255 - Math.abs((14 - logicalOffset) * 1.0f / 14) * 250);
                paint.setAlpha(alpha);
            } else {
                paint.setAlpha(255);
            }
            canvas.drawCircle(centerX, centerY, radius, paint);
            radius += ringLimits;
        }
    }

    /**
     * Quadratic ease-out: 0 maps to 0, 0.5 to 0.75 and 1 to 1.
     */
    private float easeOut(float t) {
        return 1 - (1 - t) * (1 - t);
    }

}
