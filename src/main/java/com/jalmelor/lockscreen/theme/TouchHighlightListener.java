/*
 * Lightens an image while a view is pressed: a translucent white filter goes on at touch-down and
 * is cleared on release or cancel.
 */
package com.jalmelor.lockscreen.theme;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchHighlightListener implements View.OnTouchListener {

    private ImageView targetView;

    public TouchHighlightListener(ImageView targetView) {
        this.targetView = targetView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (targetView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Alpha 50 of 255, white at roughly a fifth opacity.
                    targetView.setColorFilter(Color.argb(50, 255, 255, 255));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    targetView.setColorFilter(0);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
