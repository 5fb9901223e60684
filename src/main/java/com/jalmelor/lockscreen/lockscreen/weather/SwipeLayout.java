/*
 * Reveals a view behind a sliding view. The second child is dragged left by ViewDragHelper,
 * between 0 and minus the first child's width, and the first child moves with it by the same
 * offsets. On release the helper settles the main view fully open or closed, and computeScroll
 * drives that animation. After each move the status is worked out again from the main view's left
 * edge, and any listener is told about the change.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.jalmelor.lockscreen.util.DisplayUtils;

/**
 * 侧滑布局
 */
public class SwipeLayout extends FrameLayout {

    /**
     * 拖拽状态
     */
    private SwipeStatus status = SwipeStatus.CLOSE;
    /**
     * 滑动监听
     */
    private SwipeChangeListener swipeListener;
    /**
     * 辅助类
     */
    private ViewDragHelper dragHelper;
    /**
     * Only mainView is captured and dragged. behindView is placed in layoutViews and follows
     * mainView as it moves.
     */
    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the main view can be grabbed; the behind view moves by following it.
            return child == mainView;
        }

        /**
         * 水平拖拽范围
         */
        @Override
        public int getViewHorizontalDragRange(View child) {
            return behindWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // dragEnabled starts false, so nothing moves until setDragEnabled(true) is called.
            if (!dragEnabled) {
                return 0;
            }
            int newLeft = left;
            if( child == mainView ) {
                // With behindWidth 200, a left of -250 clamps to -200 and a left of 30 clamps to
                // 0.
                if( left < -behindWidth ) {
                    newLeft = -behindWidth;
                } else if( left > 0 ) {
                    newLeft = 0;
                }
            } else if( child == behindView ) {
                newLeft = 0;
            }
            return newLeft;
        }
        /**
         * 位置改变时候回调
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == mainView) {
                // Shifting the behind view by the same dx keeps it at the main view's right edge.
                behindView.offsetLeftAndRight(dx);
            }
            // Runs on every move, including each frame of a settle animation.
            updateStatus();
            invalidate();
        }
        /**
         * 手指释放的时候回调
         * 根据速度和位置打开或者关闭界面
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Any leftward fling opens and any rightward fling closes. With no velocity and
            // behindWidth 200, a release at -120 opens and one at -80 closes.
            if (xvel == 0 && mainView.getLeft() < -behindWidth * 0.5f) {
                open();
            } else if (xvel < 0) {
                open();
            } else {
                close();
            }
        }
    };

    private boolean dragEnabled;
    protected View behindView;
    protected View mainView;
    private int viewHeight;
    private int dragRange;
    private int behindWidth;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    public SwipeStatus getStatus() {
        return status;
    }

    /**
     * The stored value lasts only until the next updateStatus, which recomputes it from the main
     * view's position.
     */
    public void setStatus(SwipeStatus status) {
        this.status = status;
    }

    public SwipeChangeListener getOnSwipeChangeListener() {
        return swipeListener;
    }

    public void setOnSwipeChangeListener(SwipeChangeListener l) {
        swipeListener = l;
    }

    protected void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass puts both views back in the closed position.
        layoutViews(false);
    }

    /**
     * Status changes even with no listener. onUpdate fires on each call, while the other callbacks
     * fire only on a change, and a move from DRAGGING to DRAGGING fires none of them.
     */
    protected void updateStatus() {
        SwipeStatus lastStatus = status;
        status = computeStatus();
        if (swipeListener == null) {
            return;
        }
        swipeListener.onUpdate(this);
        if (lastStatus != status) {
            if (status == SwipeStatus.CLOSE) {
                swipeListener.onClosed(this);
            } else if (status == SwipeStatus.OPEN) {
                swipeListener.onOpened(this);
            } else if (status == SwipeStatus.DRAGGING) {
                if (lastStatus == SwipeStatus.CLOSE) {
                    swipeListener.onDragStartedFromClosed(this);
                } else if (lastStatus == SwipeStatus.OPEN) {
                    swipeListener.onDragStartedFromOpen(this);
                }
            }
        }
    }

    private SwipeStatus computeStatus() {
        int left = mainView.getLeft();
        // Exact matches only; every position in between counts as DRAGGING.
        if (left == 0) {
            return SwipeStatus.CLOSE;
        } else if (left == -behindWidth) {
            return SwipeStatus.OPEN;
        } else {
            return SwipeStatus.DRAGGING;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each call advances the settle by one step, and another frame is posted while it is still
        // moving.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * 关闭
     */
    public void close() {
        close(true);
    }

    /**
     * 关闭界面
     */
    public void close(boolean isSmooth) {
        if (isSmooth) {
            // smoothSlideViewTo returns true when movement is needed; computeScroll then carries
            // it out.
            if (dragHelper.smoothSlideViewTo(mainView, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // An instant jump goes through layout, so onViewPositionChanged never runs and the
            // status and listener are not updated.
            layoutViews(false);
        }
    }

    /**
     * 打开
     */
    public void open() {
        open(true);
    }

    /**
     * 打开界面
     */
    public void open(boolean isSmooth) {
        if (isSmooth) {
            if (dragHelper.smoothSlideViewTo(mainView, -behindWidth, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            layoutViews(true);
        }
    }

    private void layoutViews(boolean isOpen) {
        Rect mainRect = computeMainRect(isOpen);
        mainView.layout(mainRect.left, mainRect.top, mainRect.right, mainRect.bottom);
        Rect backRect = computeBehindRect(mainRect);
        behindView.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);
        // Keeps the main view drawn above the behind view.
        bringChildToFront(mainView);
    }

    private Rect computeBehindRect(Rect mainRect) {
        int left = mainRect.right;
        // The behind view starts at the main view's right edge and is as tall as the main view.
        return new Rect(left, 0, left + behindWidth, viewHeight);
    }

    private Rect computeMainRect(boolean isOpen) {
        int left = 0;
        if (isOpen) {
            left = -behindWidth;
        }
        // The width is dragRange, the main view's measured width plus 56dp, not its measured width
        // alone.
        return new Rect(left, 0, left + dragRange, 0 + viewHeight);
    }

    // 处理事件使用辅助类
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides when a horizontal gesture is taken from the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try{
            // Errors from the helper are printed and swallowed. Returning true keeps the rest of
            // the gesture coming to this view.
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // During layout, onSizeChanged runs before onLayout, so these sizes are set before
        // layoutViews first uses them.
        viewHeight = mainView.getMeasuredHeight();
        dragRange = mainView.getMeasuredWidth() + DisplayUtils.dpToPx(getContext(), 56f);
        behindWidth = behindView.getMeasuredWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order is fixed, with index 0 as the behind view and index 1 as the main view, so
        // at least two children are required.
        behindView = getChildAt(0);
        mainView = getChildAt(1);
    }

    public interface SwipeChangeListener {
        void onOpened(SwipeLayout view);
        void onClosed(SwipeLayout view);
        void onUpdate(SwipeLayout view);
        void onDragStartedFromClosed(SwipeLayout view);
        void onDragStartedFromOpen(SwipeLayout view);
    }

    public enum SwipeStatus {
        CLOSE, OPEN, DRAGGING;
    }
}
