package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.Util;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissTouchListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SwipeUndoTouchListener extends SwipeDismissTouchListener {

    private final UndoCallbacks callbacks;

    /**
     * A position is pending after its first swipe and leaves this state when it is swiped again or
     * when the positions are shifted after a commit.
     */
    private final Collection<Integer> pendingPositions = new LinkedList<Integer>();
    private final Map<Integer, View> pendingViews = new HashMap<Integer, View>();

    /**
     * Dismissed views and positions are collected until no dismiss is running, then committed
     * together in finalizeDismiss().
     */
    private final List<Integer> dismissedPositions = new LinkedList<Integer>();
    private final Collection<View> dismissedViews = new LinkedList<View>();

    public SwipeUndoTouchListener(final com.nhaarman.listviewanimations.util.ListViewWrapper absListView, final UndoCallbacks callbacks) {
        super(absListView, callbacks);
        this.callbacks = callbacks;
    }

    @Override
    protected void onDismissAnimationEnd(final View dismissedView, final int dismissPosition) {
        super.onDismissAnimationEnd(dismissedView, dismissPosition);
        callbacks.onItemDismissed(dismissedView, dismissPosition);
        restoreView(dismissedView);
    }

    @Override
    protected void performDismiss(final View dismissView, final int dismissPosition, final boolean dismissRight, final boolean setEmptyOnFinish) {
        // The empty-on-finish flag is always passed on as false.
        super.performDismiss(dismissView, dismissPosition, dismissRight, false);
        dismissedViews.add(dismissView);
        dismissedPositions.add(dismissPosition);
    }

    /**
     * A position that is already pending gets dismissed; any other position becomes pending and shows its undo view.
     */
    @Override
    protected void afterViewFling(final View undoView, final int undoPosition, boolean dismissRight, boolean setEmptyOnFinish) {
        // Positions are boxed Integers, so contains() and remove(Object) compare by value;
        // remove(Object) is chosen here, not remove(int index).
        if (pendingPositions.contains(undoPosition)) {
            pendingPositions.remove(undoPosition);
            pendingViews.remove(undoPosition);

            performDismiss(undoView, undoPosition, dismissRight, setEmptyOnFinish);
            hideUndoView(undoView);
        } else {
            pendingPositions.add(undoPosition);
            pendingViews.put(undoPosition, undoView);

            // A first swipe shows the undo view in the row's place; the item stays pending.
            showUndoView(undoView);
            restoreViewPresentation(undoView);
        }
    }

    @Override
    protected void afterCancelSwipe(final View dismissView, final int dismissPosition) {
        finalizeDismiss();
    }

    /**
     * If no dismisses are currently taking place,
     * the pending dismisses will be committed immediately.
     */
    @Override
    protected void finalizeDismiss() {
        // Commits only when both getActiveDismissCount() and getActiveSwipeCount() are zero, so a batch is never split while dismisses
        // are still running.
        if (getActiveDismissCount() == 0 && getActiveSwipeCount() == 0) {
            restoreViewPresentations(dismissedViews);

            notifyCallback(dismissedPositions);

            // The remaining pending positions are recomputed against the positions just dismissed
            // before the old set is replaced.
            Collection<Integer> newPendingPositions = Util.processDeletions(pendingPositions, dismissedPositions);
            pendingPositions.clear();
            pendingPositions.addAll(newPendingPositions);

            dismissedViews.clear();
            dismissedPositions.clear();
        }
    }

    @Override
    protected void restoreViewPresentation(final View dismissView) {
        super.restoreViewPresentation(dismissView);
        ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // The row returns to the height of its content.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dismissView.setLayoutParams(lp);
    }

    @Override
    protected void directDismiss(final int position) {
        dismissedPositions.add(position);
        finalizeDismiss();
    }

    public boolean hasPendingDismisses() {
        return !pendingPositions.isEmpty();
    }

    public void dismissAllPending() {
        // performDismiss(View, int, boolean, boolean) does not change pendingPositions, so iterating over it
        // here is allowed.
        for (int position : pendingPositions) {
            View view = pendingViews.get(position);
            performDismiss(view, position, false, false);
        }
    }

    private void restoreView(final View dismissView) {
        View contentView = callbacks.getContentView(dismissView);
        contentView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(contentView, "alpha", 0, 1).start();
    }

    private void hideUndoView(final View dismissView) {
        callbacks.getContentView(dismissView).setVisibility(View.VISIBLE);
        callbacks.getUndoView(dismissView).setVisibility(View.GONE);
    }

    private void showUndoView(final View dismissView) {
        View undoView = callbacks.getUndoView(dismissView);
        View contentView = callbacks.getContentView(dismissView);

        undoView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }
}
