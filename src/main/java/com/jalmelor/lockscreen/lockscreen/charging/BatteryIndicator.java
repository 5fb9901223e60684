/*
 * Draws a battery level bar as a filled rectangle rising from the bottom of the view, red-toned at
 * or below 20 percent and green above.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BatteryIndicator extends View {
    private Paint paint;
    private int percentage = 19;
    private int height, width;

    private boolean measured = false;

    private int lowColor = 0xFFEE4458;
    private int normalColor = 0xFF97E413;

    public BatteryIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();

        // Measured size is still 0 in the constructor, so it is read once in a posted runnable;
        // until then onDraw draws nothing.
        post(new Runnable() {
            @Override
            public void run() {
                BatteryIndicator.this.height = getMeasuredHeight();
                BatteryIndicator.this.width = getMeasuredWidth();
                BatteryIndicator.this.measured = true;
                BatteryIndicator.this.invalidate();
            }
        });
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;

        if (this.percentage <= 20) {
            paint.setColor(lowColor);
        } else {
            paint.setColor(normalColor);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.measured) {
            return;
        }
        // The top edge is height*(100-percentage)/100, so height 200 at 19% gives 162 and fills
        // the bottom 38 px.
        canvas.drawRect(0, height * (100 - percentage) / 100, width, this.height, this.paint);
    }
}
