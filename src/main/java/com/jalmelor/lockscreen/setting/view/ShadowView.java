/*
 * Draws a dark radial shadow that grows from the view's centre, redrawing itself every 20 ms
 * through a Handler until its 35 steps are done. Each onDraw computes the radius from step, draws
 * the circle and advances step.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View{
    private int centerX;
    private int centerY;
    private int width;
    private int height;
    private Paint paint = new Paint();
    private Handler handler = new Handler();
    private int step;

    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        centerX = width/2;
        centerY = height/2;
        // The radius eases out up to the full width. At width 400, step 17 gives t of about 0.486,
        // eased to about 0.736, so the radius is 294; step 35 gives 400.
        int radius = (int)(centerX * 2* easeOut(step * 1f / 35));
        if(radius > 0){
            RadialGradient radialGradient = null;
            // Past 300 px the inner stops turn fully opaque; null positions spread the three
            // colours evenly from centre to rim, fading to transparent.
            if(radius > 300){
                radialGradient = new RadialGradient(centerX, centerY, radius, new int[]{0xff000000, 0xff000000, 0x00000000}, null, Shader.TileMode.CLAMP);
            }else{
                radialGradient = new RadialGradient(centerX, centerY, radius, new int[]{0xcc000000, 0x88000000, 0x00000000}, null, Shader.TileMode.CLAMP);
            }
            paint.setShader(radialGradient);
            paint.setColor(0xff000000);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        step++;
        // Returning without posting ends the redraw chain; steps 0 through 35 are drawn, 36 frames
        // in all.
        if(step > 35){
            return;
        }
        // Redraw every 20 ms until the animation has run its 35 steps
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 20);
    }

    private float easeOut(float input){
        return 1 - (1 - input) * (1 - input);
    }
}
