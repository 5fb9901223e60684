package com.jalmelor.lockscreen.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.commons.notificationcenter.NotificationCenter;

/**
 * The toggle panel at the bottom of the main page. Closed, it is moved down so that only its
 * handle shows; dragging or opening slides it up over the page. Its toggles post the events that
 * the lock window and main frame handle: system settings, locker settings, mobile data and boost,
 * above the quick apps.
 */
public class SlidingDrawer extends LinearLayout {

    public interface SlidingDrawerListener {
        void onDrawerClosed();

        void onDrawerStateChanged(boolean opened);

        /**
         * @param offset how far the panel is moved down, 0 when open
         * @param delta  the offset when closed
         */
        void onDrawerSlide(float offset, float delta);
    }

    private SlidingDrawerListener listener;
    private LockScreenWindow.ViewPagerInterceptListener interceptListener;
    private int handleId;
    private int handleExtra;
    private boolean opened;
    private float downY;
    private float downTranslation;
    private boolean dragging;
    private final int touchSlop;
    private ValueAnimator animator;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.lock_screen_toggle_panel, this, true);
        bindToggle(R.id.toggle_system_settings, "EVENT_GOTO_SYSTEM_SETTINGS", true);
        bindToggle(R.id.toggle_locker_settings, "EVENT_GOTO_LOCKER_SETTINGS", true);
        bindToggle(R.id.toggle_mobile_data, "EVENT_GOTO_SYSTEM_MOBILE_DATA_SETTINGS", true);
        bindToggle(R.id.toggle_boost, "EVENT_SHOW_BLACK_HOLE", false);
    }

    private void bindToggle(int id, final String event, final boolean closeAfter) {
        findViewById(id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeAfter) {
                    close(false);
                }
                NotificationCenter.postNotification(event);
            }
        });
    }

    public void setListener(SlidingDrawerListener listener) {
        this.listener = listener;
    }

    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.ViewPagerInterceptListener listener) {
        interceptListener = listener;
    }

    /**
     * @param id    the view (in the parent) that stays visible while the panel is closed
     * @param extra more of the panel shown beside the handle, in px
     */
    public void setHandle(int id, int extra) {
        handleId = id;
        handleExtra = extra;
    }

    private float closedOffset() {
        View handle = getParent() instanceof View ? ((View) getParent()).findViewById(handleId) : null;
        int shown = (handle != null ? handle.getHeight() : 0) + handleExtra;
        return Math.max(0, getHeight() - shown);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        slideTo(0, true);
    }

    public void close(boolean animate) {
        slideTo(closedOffset(), animate);
    }

    private void slideTo(final float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            moveTo(target);
            settle(target);
            return;
        }
        animator = ValueAnimator.ofFloat(getTranslationY(), target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    settle(target);
                }
            }
        });
        animator.start();
    }

    private void moveTo(float offset) {
        setTranslationY(offset);
        if (listener != null) {
            float delta = closedOffset();
            listener.onDrawerSlide(offset, delta > 0 ? delta : 1);
        }
    }

    private void settle(float target) {
        boolean nowOpened = target == 0;
        boolean changed = nowOpened != opened;
        opened = nowOpened;
        if (listener != null) {
            if (changed) {
                listener.onDrawerStateChanged(opened);
            }
            if (!opened) {
                listener.onDrawerClosed();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downTranslation = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                    if (interceptListener != null) {
                        interceptListener.requestDisallowIntercept(true);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downTranslation = getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = downTranslation + ev.getRawY() - downY;
                moveTo(Math.max(0, Math.min(closedOffset(), offset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (interceptListener != null) {
                    interceptListener.requestDisallowIntercept(false);
                }
                // Past half way up it opens, otherwise it falls back closed.
                if (getTranslationY() < closedOffset() / 2) {
                    open();
                } else {
                    close(true);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
