// Stand-in for the modified ListViewAnimations library's appearance ViewAnimator; own code.
package com.nhaarman.listviewanimations.appearance;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.View;

/** Plays each list position's appearance once, later positions delayed one after the other. */
public class ViewAnimator {
    private static final long DURATION = 300;

    private final SparseBooleanArray animated = new SparseBooleanArray();
    private int delayMillis = 100;
    private long lastStart;

    /** The delay between two items' appearances. */
    public void setAnimationDelayMillis(int millis) {
        delayMillis = millis;
    }

    public void animateFirstTime(int position, View view) {
        if (animated.get(position)) {
            return;
        }
        animated.put(position, true);
        long now = SystemClock.uptimeMillis();
        long start = Math.max(now, lastStart + delayMillis);
        lastStart = start;
        view.setAlpha(0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1),
                ObjectAnimator.ofFloat(view, "translationY", view.getResources().getDisplayMetrics().density * 40, 0));
        set.setStartDelay(start - now);
        set.setDuration(DURATION);
        set.start();
    }
}
