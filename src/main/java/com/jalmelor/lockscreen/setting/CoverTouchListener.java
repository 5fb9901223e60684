package com.jalmelor.lockscreen.setting;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tints a cell's cover while it is pressed and restores it on release or cancel. The touch is not
 * consumed, so the view's own click handling still runs.
 */
public class CoverTouchListener implements View.OnTouchListener {
    private final View cover;
    private final int normalColor;
    private final int pressedColor;

    public CoverTouchListener(View cover, int normalColor, int pressedColor) {
        this.cover = cover;
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cover.setBackgroundColor(pressedColor);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cover.setBackgroundColor(normalColor);
                break;
        }
        return false;
    }
}
