/*
 * Animates the owl theme's clock and its neighbouring views between a full-size resting state and
 * a compact state shifted up and to the left. onThemePacked builds one AnimatorSet that shrinks
 * the hour, minute and meridiem views and slides them, the date, weather and indicator views to
 * fixed dp offsets. It then fades in a colon placed at its compact position. onThemeUnpacked hides
 * the colon and drives the same properties back to scale 1 and zero translation. Both methods
 * cancel the previous set in runningSet before starting their own, so a pack and an unpack never
 * run at the same time.
 */
package com.jalmelor.lockscreen.theme.owl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.jalmelor.lockscreen.theme.ThemeLayout;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

public class ThemeOwlAnimationContainer extends ThemeLayout {

    /**
     * Found in onFinishInflate; the listeners below use it, so packing or unpacking must not start
     * before inflation finishes.
     */
    private View indicatorView;
    /**
     * The set started last, kept only so the next pack or unpack can cancel it.
     */
    private AnimatorSet runningSet;

    public ThemeOwlAnimationContainer(Context context) {
        super(context);
    }

    public ThemeOwlAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicatorView = findViewById(R.id.indicator);
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        // Fourteen keyframes spread evenly over 600 ms, about 46 ms apart. The scale drops by 0.1
        // per step for the first five steps, then by about 0.019 per step down to 0.35, so the
        // clock shrinks fast and then slowly.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.9f, 0.8f,
                0.7f, 0.6f, 0.5f, 0.481f, 0.462f, 0.444f, 0.425f, 0.406f,
                0.388f, 0.369f, 0.35f);
        valueAnimator.setDuration(600);
        valueAnimator
                .addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Hour and minute share one scale value; the meridiem gets its own
                        // animator below.
                        timeShower.hourView.setScaleX((Float) animation
                                .getAnimatedValue());
                        timeShower.hourView.setScaleY((Float) animation
                                .getAnimatedValue());
                        timeShower.minuteView.setScaleX((Float) animation
                                .getAnimatedValue());
                        timeShower.minuteView.setScaleY((Float) animation
                                .getAnimatedValue());
                    }
                });

        // The meridiem view shrinks less, only to 0.7, over the first 300 ms.
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofPropertyValuesHolder(
                        timeShower.meridiemView,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.7f),
                        PropertyValuesHolder
                                .ofFloat(View.SCALE_Y, 1.0f, 0.7f));
        objectAnimator.setDuration(300);

        // Scales date, weather and indicator from 1 to 0.8 between 0 and 300 ms; textViewAnimator
        // then takes the indicator further.
        ValueAnimator contentTextViewScaleAnimator = ValueAnimator.ofFloat(
                1.0f, 0.8f);
        contentTextViewScaleAnimator.setDuration(300);
        contentTextViewScaleAnimator
                .addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (Float) animation.getAnimatedValue();
                        timeShower.dateView.setScaleX(scale);
                        timeShower.dateView.setScaleY(scale);
                        weatherView.setScaleX(scale);
                        weatherView.setScaleY(scale);
                        indicatorView.setScaleX(scale);
                        indicatorView.setScaleY(scale);
                    }
                });

        // Runs from 300 to 600 ms, moving hour, minute and meridiem linearly to their compact
        // offsets; for example the hour view ends 140 dp left and 55 dp up.
        ValueAnimator layoutAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        layoutAnimator.setDuration(300);
        layoutAnimator.setStartDelay(300);
        layoutAnimator
                .addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float translationValue = (Float) animation
                                .getAnimatedValue();
                        // Each offset is the full compact offset times the value, so 0 is the
                        // resting position and 1 the compact one.
                        timeShower.hourView
                                .setTranslationY(-DisplayUtils.dpToPx(getContext(), 55f)
                                        * translationValue);
                        timeShower.minuteView
                                .setTranslationY(-DisplayUtils.dpToPx(getContext(),
                                        106.33f) * translationValue);
                        timeShower.meridiemView
                                .setTranslationY(-DisplayUtils.dpToPx(getContext(),
                                        150f) * translationValue);
                        timeShower.hourView
                                .setTranslationX(-DisplayUtils.dpToPx(getContext(),
                                        140f) * translationValue);
                        timeShower.minuteView
                                .setTranslationX(-DisplayUtils.dpToPx(getContext(),
                                        83f) * translationValue);
                        timeShower.meridiemView
                                .setTranslationX(-DisplayUtils.dpToPx(getContext(),
                                        119f) * translationValue);
                    }
                });

        // The colon is placed instantly at its compact scale and position without animation;
        // colonAnimator later fades it in.
        timeShower.colonView.setScaleX(0.35f);
        timeShower.colonView.setScaleY(0.35f);
        timeShower.colonView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 60f));
        timeShower.colonView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 107f));

        ObjectAnimator colonAnimator = ObjectAnimator.ofFloat(
                timeShower.colonView, View.ALPHA, 0f, 1f);
        // Starts at 960 ms, while moveTimeAnimator is still running, and ends at 1200 ms.
        colonAnimator.setDuration(240);
        colonAnimator.setStartDelay(960);

        ValueAnimator textViewAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        textViewAnimator.setDuration(300);
        textViewAnimator.setStartDelay(300);
        // Same 300 to 600 ms window as layoutAnimator but decelerated, so the date, weather and
        // indicator views cover most of their distance early and lead the clock's linear movement.
        textViewAnimator.setInterpolator(new DecelerateInterpolator());
        textViewAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationValue = (Float) animation.getAnimatedValue();
                // Compact offsets: date 115 dp left and 143 dp up, weather 40 dp left and 165 dp
                // up, indicator 107 dp left and 154 dp up.
                timeShower.dateView.setTranslationY(-DisplayUtils.dpToPx(getContext(),
                        143f) * translationValue);
                weatherView.setTranslationY(-DisplayUtils.dpToPx(getContext(),
                        165f) * translationValue);
                indicatorView.setTranslationY(-DisplayUtils.dpToPx(getContext(),
                        154f) * translationValue);
                timeShower.dateView.setTranslationX(-DisplayUtils.dpToPx(getContext(),
                        115f) * translationValue);
                weatherView.setTranslationX(-DisplayUtils.dpToPx(getContext(),
                        40f) * translationValue);
                indicatorView.setTranslationX(-DisplayUtils.dpToPx(getContext(),
                        107f) * translationValue);

                // Continues the indicator scale from 0.8, where contentTextViewScaleAnimator left
                // it, down to 0.4; at a value of 0.5 the scale is 0.6.
                indicatorView
                        .setScaleY(0.8f - translationValue * 0.4f);
                indicatorView
                        .setScaleX(0.8f - translationValue * 0.4f);

            }
        });

        // Starts at 600 ms, exactly when layoutAnimator ends, and adds a bounce to the clock's X
        // offsets through ThemeOwlInterpolator.
        ValueAnimator moveTimeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        moveTimeAnimator.setDuration(660);
        moveTimeAnimator.setStartDelay(600);
        moveTimeAnimator.setInterpolator(new ThemeOwlInterpolator());
        moveTimeAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationValue = (Float) animation.getAnimatedValue();
                // Here the 4 dp term sits inside dpToPx. At value 0 the hour view is at -140 dp,
                // matching layoutAnimator's final position. At the interpolator's peak of 2 it
                // reaches -132 dp, and at the end it settles at -136 dp.
                timeShower.hourView
                        .setTranslationX(-DisplayUtils.dpToPx(getContext(),
                                140f - translationValue * 4f));
                timeShower.minuteView
                        .setTranslationX(-DisplayUtils.dpToPx(getContext(),
                                83f - translationValue * 4f));
                timeShower.meridiemView
                        .setTranslationX(-DisplayUtils.dpToPx(getContext(),
                                119f - translationValue * 4f));
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // All seven animators start together; their order in time comes from each one's own start
        // delay.
        animatorSet.playTogether(valueAnimator, objectAnimator,
                contentTextViewScaleAnimator, moveTimeAnimator,
                layoutAnimator, textViewAnimator, colonAnimator);
        // Cancelling stops the older set where it is, and the new set's animators begin from their
        // own fixed start values rather than from the views' current ones.
        if (runningSet != null) runningSet.cancel();
        runningSet = animatorSet;
        animatorSet.start();

    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();
        // The colon keeps its compact scale and position; hiding it through alpha is all that
        // unpacking does to it.
        timeShower.colonView.setAlpha(0);
        // Reverse of the pack keyframes stretched to 780 ms, so the slow part near 0.35 comes
        // first and the clock grows fast only toward the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.35f, 0.369f,
                0.388f, 0.406f, 0.425f, 0.444f, 0.462f, 0.481f, 0.5f, 0.6f, 0.7f,
                0.8f, 0.9f, 1.0f);
        valueAnimator.setDuration(780);
        valueAnimator
                .addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        timeShower.hourView.setScaleX((Float) animation
                                .getAnimatedValue());
                        timeShower.hourView.setScaleY((Float) animation
                                .getAnimatedValue());
                        timeShower.minuteView.setScaleX((Float) animation
                                .getAnimatedValue());
                        timeShower.minuteView.setScaleY((Float) animation
                                .getAnimatedValue());
                    }
                });

        ObjectAnimator objectAnimator = ObjectAnimator
                .ofPropertyValuesHolder(
                        timeShower.meridiemView,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f, 1.0f),
                        PropertyValuesHolder
                                .ofFloat(View.SCALE_Y, 0.7f, 1.0f));
        objectAnimator.setDuration(300);
        // Counted from the set's start, the meridiem and content scale both run from 480 to 780
        // ms, after the translation animators have finished.
        objectAnimator.setStartDelay(480);

        ValueAnimator contentTextViewScaleAnimator = ValueAnimator.ofFloat(
                0.8f, 1.0f);
        contentTextViewScaleAnimator.setDuration(300);
        contentTextViewScaleAnimator.setStartDelay(480);
        contentTextViewScaleAnimator
                .addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float scale = (Float) animation.getAnimatedValue();
                        timeShower.dateView.setScaleX(scale);
                        timeShower.dateView.setScaleY(scale);
                        weatherView.setScaleX(scale);
                        weatherView.setScaleY(scale);
                        indicatorView.setScaleX(scale);
                        indicatorView.setScaleY(scale);
                    }
                });

        // Decelerated return of hour, minute and meridiem to zero translation over the first 480
        // ms.
        ValueAnimator layoutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        layoutAnimator.setDuration(480);
        layoutAnimator.setInterpolator(new DecelerateInterpolator());
        layoutAnimator
                .addUpdateListener(new AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float translationValue = (Float) animation
                                .getAnimatedValue();
                        timeShower.hourView
                                .setTranslationY(-DisplayUtils.dpToPx(getContext(), 55f)
                                        * translationValue);
                        timeShower.minuteView
                                .setTranslationY(-DisplayUtils.dpToPx(getContext(),
                                        106.33f) * translationValue);
                        timeShower.meridiemView
                                .setTranslationY(-DisplayUtils.dpToPx(getContext(),
                                        150f) * translationValue);
                        timeShower.hourView
                                .setTranslationX(-DisplayUtils.dpToPx(getContext(),
                                        140f) * translationValue);
                        timeShower.minuteView
                                .setTranslationX(-DisplayUtils.dpToPx(getContext(),
                                        83f) * translationValue);
                        timeShower.meridiemView
                                .setTranslationX(-DisplayUtils.dpToPx(getContext(),
                                        119f) * translationValue);
                    }
                });

        ValueAnimator textViewAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        textViewAnimator.setDuration(480);
        textViewAnimator.setInterpolator(new DecelerateInterpolator());
        textViewAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationValue = (Float) animation.getAnimatedValue();
                timeShower.dateView.setTranslationY(-DisplayUtils.dpToPx(getContext(),
                        143f) * translationValue);
                weatherView.setTranslationY(-DisplayUtils.dpToPx(getContext(),
                        165f) * translationValue);
                indicatorView.setTranslationY(-DisplayUtils.dpToPx(getContext(),
                        154f) * translationValue);
                timeShower.dateView.setTranslationX(-DisplayUtils.dpToPx(getContext(),
                        115f) * translationValue);
                weatherView.setTranslationX(-DisplayUtils.dpToPx(getContext(),
                        40f) * translationValue);
                indicatorView.setTranslationX(-DisplayUtils.dpToPx(getContext(),
                        107f) * translationValue);
                // The indicator scale goes from 0.4 back to 0.8 here; contentTextViewScaleAnimator
                // then takes it from 0.8 to 1.
                indicatorView
                        .setScaleY(0.8f - translationValue * 0.4f);
                indicatorView
                        .setScaleX(0.8f - translationValue * 0.4f);

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimator, layoutAnimator, textViewAnimator, objectAnimator, contentTextViewScaleAnimator);
        // The whole unpack waits 600 ms before any view moves, and every inner delay above counts
        // from after that wait.
        animatorSet.setStartDelay(600);
        if (runningSet != null) runningSet.cancel();
        runningSet = animatorSet;
        animatorSet.start();
    }

    /**
     * Piecewise curve that overshoots to 2 and comes back to 1. 12.5x² rises to 2 at x = 0.4,
     * where 2.78(x-1)²+1 also equals 2, and the second part then falls to 1 at x = 1. For x = 0.2
     * it gives 0.5, and for x = 0.7 about 1.25.
     */
    public class ThemeOwlInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            float output;
            if (input <= 0.4) {
                output = 12.5f * input * input;
            } else {
                output = 2.7777777f * (input - 1) * (input - 1) + 1;
            }
            return output;
        }

    }
}
