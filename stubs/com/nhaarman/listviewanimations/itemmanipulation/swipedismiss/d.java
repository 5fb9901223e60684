// Stand-in for the modified ListViewAnimations library's SwipeDismissAdapter (obfuscated name); own code.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.b_2;

import java.util.HashSet;
import java.util.Set;

/** Decorates an adapter so that its rows can be dismissed by code, with the swipe-out animation. */
public class d extends b_2 {
    private static final long ANIMATION_MILLIS = 250;

    private final b_2Callback callback;
    private final Set<Integer> dismissing = new HashSet<>();

    public d(BaseAdapter decorated, com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.b_2 callback) {
        super(decorated);
        this.callback = new b_2Callback(callback);
    }

    /** Forgets dismisses still animating (the rows are shown afresh). */
    public void d() {
        dismissing.clear();
    }

    /** Dismisses the row at the position: it slides out first when animate is set and it is on screen. */
    public void a(final int position, boolean animate) {
        if (!dismissing.add(position)) {
            return;
        }
        final AbsListView list = c() == null ? null : c().k();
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

    private final class b_2Callback {
        private final com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.b_2 target;

        b_2Callback(com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.b_2 target) {
            this.target = target;
        }

        void dismissed(AbsListView list, int position) {
            dismissing.remove(position);
            target.a(list, new int[]{position});
        }
    }
}
