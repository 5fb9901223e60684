// Stand-in for the modified ListViewAnimations library's SwipeDismissAdapter; own code.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;

import java.util.HashSet;
import java.util.Set;

/** Decorates an adapter so that its rows can be dismissed by code, with the swipe-out animation. */
public class SwipeDismissAdapter extends BaseAdapterDecorator {
    private static final long ANIMATION_MILLIS = 250;

    private final DismissCallback callback;
    private final Set<Integer> dismissing = new HashSet<>();

    public SwipeDismissAdapter(BaseAdapter decorated, OnDismissCallback callback) {
        super(decorated);
        this.callback = new DismissCallback(callback);
    }

    /** Forgets dismisses still animating (the rows are shown afresh). */
    public void resetDismissing() {
        dismissing.clear();
    }

    /** Dismisses the row at the position: it slides out first when animate is set and it is on screen. */
    public void dismiss(final int position, boolean animate) {
        if (!dismissing.add(position)) {
            return;
        }
        final AbsListView list = getListViewWrapper() == null ? null : getListViewWrapper().getListView();
        final View row = list == null ? null : list.getChildAt(position - list.getFirstVisiblePosition());
        if (!animate || row == null) {
            callback.dismissed(list, position);
            return;
        }
        row.animate().translationX(row.getWidth()).alpha(0).setDuration(ANIMATION_MILLIS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        row.animate().setListener(null);
                        row.setTranslationX(0);
                        row.setAlpha(1);
                        callback.dismissed(list, position);
                    }
                });
    }

    private final class DismissCallback {
        private final OnDismissCallback target;

        DismissCallback(OnDismissCallback target) {
            this.target = target;
        }

        void dismissed(AbsListView list, int position) {
            dismissing.remove(position);
            target.onDismiss(list, new int[]{position});
        }
    }
}
