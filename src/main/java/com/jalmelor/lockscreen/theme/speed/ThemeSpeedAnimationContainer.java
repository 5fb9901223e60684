/*
 * Animates the speed theme between a full unpacked layout and a compact packed one, and starts the
 * stopwatch when the theme is added. Packing cuts the time view's top padding and the stopwatch's
 * top margin from 100 dp to 45 dp. It also slides the date to the right edge of the time row,
 * lifts the weather view by the date's height and scales the whole container to 0.75, each over
 * 500 ms. Unpacking plays the reverse as one AnimatorSet after a 600 ms delay and keeps it in
 * unpackSet so that a later pack can cancel it. slideDistance carries the slide length from pack
 * to unpack.
 */
package com.jalmelor.lockscreen.theme.speed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.theme.ThemeLayout;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

public class ThemeSpeedAnimationContainer extends ThemeLayout {

    private ThemeSpeedStopwatch stopwatch;
    private View timeLayout;
    private int slideDistance;
    private AnimatorSet unpackSet;

    public ThemeSpeedAnimationContainer(Context context) {
        super(context);
    }

    public ThemeSpeedAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeLayout = findViewById(R.id.time_layout);
        // The cast requires stop_watch to be a ThemeSpeedStopwatch, and onThemeAdded relies on
        // this field being set here.
        stopwatch = (ThemeSpeedStopwatch)findViewById(R.id.stop_watch);
    }

    @Override
    public void onThemeAdded() {
        super.onThemeAdded();
        stopwatch.start();
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        // The unpack set may still be waiting out its 600 ms delay; cancelling it stops it from
        // undoing this pack partway through.
        if (unpackSet != null) unpackSet.cancel();

        ValueAnimator padAnim = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 100), DisplayUtils.dpToPx(getContext(), 45));
        padAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timeShower.setPadding(0, (Integer)animation.getAnimatedValue(), 0, 0);
            }
        });
        padAnim.setDuration(500);

        // Measured widths are read now, so layout must already have happened. For example, a 300
        // px row and a 120 px date give a 180 px slide, which lines the date's right edge up with
        // the row's.
        slideDistance = timeLayout.getMeasuredWidth() - timeShower.dateView.getMeasuredWidth();
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(timeShower.dateView, "translationX", 0, slideDistance);
        slideAnim.setDuration(500);

        ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(weatherView, "translationY", 0, -timeShower.dateView.getMeasuredHeight());
        moveUpAnim.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(padAnim, slideAnim, moveUpAnim);
        set.start();

        // This animator is started apart from the set but has the same 500 ms duration, so it runs
        // alongside it.
        ValueAnimator stopWatchMarginAnim = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 100), DisplayUtils.dpToPx(getContext(), 45));
        stopWatchMarginAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast assumes the stopwatch sits in a LinearLayout; setting the params again
                // requests a layout with the new margin.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stopwatch.getLayoutParams();
                params.setMargins(0, (Integer)animation.getAnimatedValue(), 0, 0);
                stopwatch.setLayoutParams(params);
            }
        });
        stopWatchMarginAnim.setDuration(500);
        stopWatchMarginAnim.start();

        // Only end values are given, so the scaling starts from whatever scale the container has
        // at that moment, for example partway through an interrupted unpack.
        PropertyValuesHolder scaleXP = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.75f);
        PropertyValuesHolder scaleYP = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.75f);
        ObjectAnimator shrinkAnim = ObjectAnimator.ofPropertyValuesHolder(this, scaleXP, scaleYP);
        shrinkAnim.setDuration(500);
        shrinkAnim.start();

    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();
        ValueAnimator padAnim = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 45), DisplayUtils.dpToPx(getContext(), 100));
        padAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timeShower.setPadding(0, (Integer)animation.getAnimatedValue(), 0, 0);
            }
        });
        padAnim.setDuration(500);

        // Reuses the slideDistance stored by the last pack instead of measuring again, so the date
        // returns from exactly where it was sent; before any pack the value is 0 and the date does
        // not move.
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(timeShower.dateView, "translationX", slideDistance, 0);
        slideAnim.setDuration(500);

        ObjectAnimator moveUpAnim = ObjectAnimator.ofFloat(weatherView, "translationY", -timeShower.dateView.getMeasuredHeight(), 0);
        moveUpAnim.setDuration(500);

        ValueAnimator stopWatchMarginAnim = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 45), DisplayUtils.dpToPx(getContext(), 100));
        stopWatchMarginAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) stopwatch.getLayoutParams();
                params.setMargins(0, (Integer)animation.getAnimatedValue(), 0, 0);
                stopwatch.setLayoutParams(params);
            }
        });
        stopWatchMarginAnim.setDuration(500);

        PropertyValuesHolder scaleXP = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.f);
        PropertyValuesHolder scaleYP = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.f);
        ObjectAnimator enlargeAnim = ObjectAnimator.ofPropertyValuesHolder(this, scaleXP, scaleYP);
        enlargeAnim.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(padAnim, slideAnim, moveUpAnim, stopWatchMarginAnim, enlargeAnim);
        set.setStartDelay(600);
        unpackSet = set;
        set.start();
    }

}
