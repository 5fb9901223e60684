// Stand-in for the modified ListViewAnimations library's SwipeDismissTouchListener; own code.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Swipes list rows sideways. A row swiped far or fast enough flies out, collapses and is reported to the
 * dismiss callback once no other dismiss or swipe runs; otherwise it slides back. With a swipe listener, a
 * right swipe on a row that may be opened moves nothing and is handed to the listener instead.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
    private static final long ANIMATION_MILLIS = 250;

    private final com.nhaarman.listviewanimations.util.ListViewWrapper wrapper;
    private final OnDismissCallback callback;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private DismissableManager dismissableManager;
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeProgressListener swipeListener;
    private float minimumAlpha = 0.1f;

    private final List<View> dismissedViews = new ArrayList<>();
    private final List<Integer> dismissedPositions = new ArrayList<>();
    private int activeDismissCount;
    private int activeSwipeCount;

    private float downX;
    private float downY;
    private int downPosition = AbsListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;
    private boolean opening;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(com.nhaarman.listviewanimations.util.ListViewWrapper wrapper, OnDismissCallback callback) {
        this.wrapper = wrapper;
        this.callback = callback;
        ViewConfiguration vc = ViewConfiguration.get(wrapper.getListView().getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /** Which rows may be swiped, who follows right swipes, and the lowest alpha of a swiped row. */
    public void setup(DismissableManager manager, com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeProgressListener listener,
                      float minAlpha) {
        dismissableManager = manager;
        swipeListener = listener;
        minimumAlpha = minAlpha;
    }

    /** Whether a row is being swiped now. */
    public boolean isSwiping() {
        return swiping;
    }

    private static View swipeView(View row) {
        return row instanceof SwipeItemLayout ? ((SwipeItemLayout) row).getFrontView() : row;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AbsListView list = wrapper.getListView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                downPosition = list.pointToPosition((int) downX, (int) downY);
                downView = downPosition == AbsListView.INVALID_POSITION ? null
                        : list.getChildAt(downPosition - list.getFirstVisiblePosition());
                if (downView != null && dismissableManager != null && dismissableManager.isSwipeBlocked(downPosition)) {
                    downView = null;
                }
                if (downView != null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downView == null || velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                    long id = list.getItemIdAtPosition(downPosition);
                    boolean open = dx > 0 && swipeListener != null
                            && (dismissableManager == null || dismissableManager.isOpenable(id, downPosition));
                    boolean allowed = open || dismissableManager == null || dismissableManager.isDismissable(id, downPosition);
                    if (!allowed) {
                        downView = null;
                        return false;
                    }
                    swiping = true;
                    opening = open;
                    activeSwipeCount++;
                    list.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    if (opening) {
                        swipeListener.onSwiping(dx);
                    } else {
                        View target = swipeView(downView);
                        target.setTranslationX(dx);
                        target.setAlpha(Math.max(minimumAlpha, 1 - Math.abs(dx) / Math.max(1, downView.getWidth())));
                    }
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean handled = swiping;
                if (swiping) {
                    float dx = event.getX() - downX;
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float vx = velocityTracker.getXVelocity();
                    boolean far = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (Math.abs(dx) > downView.getWidth() / 2f
                            || (Math.abs(vx) > minFlingVelocity && vx * dx > 0));
                    activeSwipeCount--;
                    finishSwipe(downView, downPosition, dx, far);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                swiping = false;
                downView = null;
                return handled;
            }
            default:
                return false;
        }
    }

    private void finishSwipe(final View row, final int position, float dx, boolean far) {
        if (opening) {
            swipeListener.onSwipeEnd();
            if (far) {
                swipeListener.onSwipeOpen(position);
            }
            return;
        }
        final View target = swipeView(row);
        if (far) {
            final boolean right = dx > 0;
            target.animate().translationX(right ? row.getWidth() : -row.getWidth()).alpha(minimumAlpha)
                    .setDuration(ANIMATION_MILLIS).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            target.animate().setListener(null);
                            afterViewFling(row, position, right, false);
                        }
                    });
        } else {
            target.animate().translationX(0).alpha(1).setDuration(ANIMATION_MILLIS)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            target.animate().setListener(null);
                            afterCancelSwipe(row, position);
                        }
                    });
        }
    }

    /** A row flew out: dismisses it. */
    protected void afterViewFling(View view, int position, boolean dismissRight, boolean setEmptyOnFinish) {
        performDismiss(view, position, dismissRight, setEmptyOnFinish);
    }

    /** A row slid back after a swipe that went not far enough. */
    protected void afterCancelSwipe(View view, int position) {
    }

    /** Collapses the row, then records it as dismissed and commits when nothing else runs. */
    protected void performDismiss(final View view, final int position, boolean dismissRight, boolean setEmptyOnFinish) {
        activeDismissCount++;
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        ValueAnimator collapse = ValueAnimator.ofInt(Math.max(1, view.getHeight()), 1).setDuration(ANIMATION_MILLIS);
        collapse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        collapse.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                activeDismissCount--;
                onDismissAnimationEnd(view, position);
                finalizeDismiss();
            }
        });
        collapse.start();
    }

    /** The row's dismiss animation ended. */
    protected void onDismissAnimationEnd(View view, int position) {
        dismissedViews.add(view);
        dismissedPositions.add(position);
    }

    /** Commits the dismissed rows once no dismiss and no swipe runs. */
    protected void finalizeDismiss() {
        if (getActiveDismissCount() == 0 && getActiveSwipeCount() == 0) {
            restoreViewPresentations(dismissedViews);
            notifyCallback(dismissedPositions);
            dismissedViews.clear();
            dismissedPositions.clear();
        }
    }

    /** Puts the row's look back (position, alpha). */
    protected void restoreViewPresentation(View view) {
        View target = swipeView(view);
        target.setTranslationX(0);
        target.setAlpha(1);
        view.setTranslationX(0);
        view.setAlpha(1);
    }

    /** Dismisses the position with no animation. */
    protected void directDismiss(int position) {
        dismissedPositions.add(position);
        finalizeDismiss();
    }

    /** Running dismiss animations. */
    protected int getActiveDismissCount() {
        return activeDismissCount;
    }

    /** Running swipes. */
    protected int getActiveSwipeCount() {
        return activeSwipeCount;
    }

    /** Gives the rows their look and height back (the list reuses them). */
    protected void restoreViewPresentations(Iterable<View> views) {
        for (View view : views) {
            restoreViewPresentation(view);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);
        }
    }

    /** Reports the positions to the callback, highest first. */
    protected void notifyCallback(List<Integer> positions) {
        if (positions.isEmpty() || callback == null) {
            return;
        }
        List<Integer> sorted = new ArrayList<>(positions);
        Collections.sort(sorted, Collections.<Integer>reverseOrder());
        int[] reverseSorted = new int[sorted.size()];
        for (int i = 0; i < reverseSorted.length; i++) {
            reverseSorted[i] = sorted.get(i);
        }
        callback.onDismiss(wrapper.getListView(), reverseSorted);
    }
}
