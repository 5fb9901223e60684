/*
 * Shrinks and raises the inherited time view when the theme is packed, and restores it when
 * unpacked. Each direction uses a 400 ms float animator whose value v sets the scale to 1 - 0.35v
 * and the top padding to 165 - 75v dp. Packing runs v from 0 to 1 after 160 ms, and unpacking runs
 * it from 1 back to 0 after 480 ms. Both share runningAnimator, so whichever starts second cancels
 * the first and the two never drive the view at once.
 */
package com.jalmelor.lockscreen.theme.scenery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.theme.ThemeLayout;
import com.jalmelor.lockscreen.util.DisplayUtils;

public class ThemeSceneryAnimationContainer extends ThemeLayout{

    private ValueAnimator runningAnimator;

    public ThemeSceneryAnimationContainer(Context context) {
        super(context);
    }

    public ThemeSceneryAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        // A pivot at the top-left corner makes the view shrink toward that corner rather than
        // toward its centre.
        timeShower.setPivotX(0);
        timeShower.setPivotY(0);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // At v = 0.5 the scale is 0.825 and the padding 127.5 dp; at v = 1 they reach 0.65
                // and 90 dp.
                timeShower.setScaleX(1 - 0.35f * value);
                timeShower.setScaleY(1 - 0.35f * value);
                timeShower.setPadding(0, DisplayUtils.dpToPx(getContext(), 165 - 75 * value), 0, 0);
            }
        });
        animator.setDuration(400);
        animator.setStartDelay(160);
        if (runningAnimator != null) runningAnimator.cancel();
        runningAnimator = animator;
        animator.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();
        timeShower.setPivotX(0);
        timeShower.setPivotY(0);
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                timeShower.setScaleX(1 - 0.35f * value);
                timeShower.setScaleY(1 - 0.35f * value);
                timeShower.setPadding(0, DisplayUtils.dpToPx(getContext(), 165 - 75 * value), 0, 0);
            }
        });
        animator.setDuration(400);
        animator.setStartDelay(480);
        if (runningAnimator != null) runningAnimator.cancel();
        runningAnimator = animator;
        animator.start();
    }
}
