package com.jalmelor.lockscreen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * ViewPager for the lock screen's pages and the wallpaper viewer: pages are moved to by index, and key
 * events are offered to a listener first.
 */
public class LockViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private View.OnKeyListener dispatchKeyEventListener;

    public LockViewPager(Context context) {
        super(context);
    }

    public LockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void moveToPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }

    /** The listener sees every key event first; returning true consumes it. */
    public void setDispatchKeyEventListener(View.OnKeyListener listener) {
        dispatchKeyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dispatchKeyEventListener != null
                && dispatchKeyEventListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
