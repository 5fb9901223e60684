package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalmelor.lockscreen.view.LockViewPager;

/**
 * The lock window's pager. In slide-up unlock mode a drag from the main page (1) toward the unlock
 * page (0) is not taken, so the main page's own slide-up handling gets it.
 */
public class NoLeftSlideViewPager extends LockViewPager {
    private boolean slideUpUnlock;
    private float downX;
    private boolean blocked;

    public NoLeftSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideUpUnlock(boolean slideUpUnlock) {
        this.slideUpUnlock = slideUpUnlock;
    }

    private boolean blocks(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            blocked = false;
        } else if (slideUpUnlock && getCurrentItem() == 1 && ev.getX() > downX) {
            blocked = true;
        }
        return blocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !blocks(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !blocks(ev) && super.onTouchEvent(ev);
    }

    /**
     * Scrolls back to the current page after the list swipe moved the pager.
     */
    public void restoreScroll() {
        scrollTo(getCurrentItem() * getWidth(), 0);
    }

    public void resetTouchState() {
        blocked = false;
        downX = 0;
    }
}
