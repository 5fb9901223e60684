/*
 * Runs the show-and-hide animation for the clock container: when the theme is packed it becomes
 * visible and, after a 600 ms wait, slides the digit views, weather view and date view up into
 * place while fading them in. When the theme is unpacked it slides them down, fades them out and
 * hides itself once that set ends. Every duration and delay is a multiple of timeScale, and the
 * two nested interpolators give an overshoot on entry and a short backward dip on exit. The unpack
 * set is kept in a field so that a later pack can cancel it first.
 */
package com.jalmelor.lockscreen.theme.packed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.theme.ThemeLayout;

public class ThemePackedAnimationContainer extends ThemeLayout {

    /**
     * Milliseconds per step: every delay and duration below is written as steps times this, so 20
     * * 40 gives an 800 ms move, and changing it stretches or shrinks both sequences together.
     */
    private int timeScale = 40;

    /**
     * Most recent unpack set; it stays null until onThemeUnpacked first runs, which is why
     * onThemePacked checks it before cancelling.
     */
    private AnimatorSet unpackSet;

    public ThemePackedAnimationContainer(Context context) {
        super(context);
    }

    public ThemePackedAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts hidden; onThemePacked shows the container and the unpack set's end listener hides
        // it again.
        setVisibility(GONE);
    }

    /**
     * Timeline from the call with timeScale 40: nothing moves for 600 ms, then the digits rise
     * over 600–1400 ms and fade in over 760–1000 ms, while weather and date rise over 680–1520 ms
     * and fade in over 840–1080 ms.
     */
    @Override
    public void onThemePacked() {
        super.onThemePacked();
        if (unpackSet != null) {
            unpackSet.cancel();
        }
        setVisibility(VISIBLE);
        // Digits, weather and date are zeroed here, not in their animators, because the set waits
        // 600 ms first; without this they would be fully visible during that delay.
        weatherView.setAlpha(0f);
        timeShower.dateView.setAlpha(0f);
        timeShower.hourView.setAlpha(0f);
        timeShower.minuteView.setAlpha(0f);
        timeShower.colonView.setAlpha(0f);
        timeShower.meridiemView.setAlpha(0f);

        // number animation
        ValueAnimator moveAnim = ValueAnimator.ofFloat(DisplayUtils.dpToPx(getContext(), 42), 0);
        // One value drives all four digit views so they move as a block; with
        // EaseOutOvershootInterpolator it passes 0 and reaches 42 - 42 * 1.2 = -8.4 dp at 40% of
        // the run before settling at 0.
        moveAnim.setDuration(20 * timeScale);
        moveAnim.setInterpolator(new EaseOutOvershootInterpolator());
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                timeShower.hourView.setTranslationY(value);
                timeShower.minuteView.setTranslationY(value);
                timeShower.colonView.setTranslationY(value);
                timeShower.meridiemView.setTranslationY(value);
            }
        });
        ValueAnimator alphaInAnim = ValueAnimator.ofFloat(0, 1);
        alphaInAnim.setStartDelay(4 * timeScale);
        alphaInAnim.setDuration(6 * timeScale);
        alphaInAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                timeShower.hourView.setAlpha(value);
                timeShower.minuteView.setAlpha(value);
                timeShower.colonView.setAlpha(value);
                timeShower.meridiemView.setAlpha(value);
            }
        });

        // weather animation
        ValueAnimator moveDownAnim = ValueAnimator.ofFloat(DisplayUtils.dpToPx(getContext(), 37), 0);
        // Weather and date make the same kind of rise, 37 dp, starting 80 ms after the digits;
        // their overshoot peak is 37 * 0.2 = 7.4 dp past the resting position.
        moveDownAnim.setStartDelay(2 * timeScale);
        moveDownAnim.setDuration(21 * timeScale);
        moveDownAnim.setInterpolator(new EaseOutOvershootInterpolator());
        moveDownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                weatherView.setTranslationY((float)animation.getAnimatedValue());
                timeShower.dateView.setTranslationY((float)animation.getAnimatedValue());
            }
        });
        // Begins 240 ms into the set, after the digit fade that begins at 160 ms, so weather and
        // date appear after the digits.
        ValueAnimator getSelBackAnim = ValueAnimator.ofFloat(0, 1);
        getSelBackAnim.setStartDelay(6 * timeScale);
        getSelBackAnim.setDuration(6 * timeScale);
        getSelBackAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                weatherView.setAlpha((float) animation.getAnimatedValue());
                timeShower.dateView.setAlpha((float) animation.getAnimatedValue());
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(moveAnim, alphaInAnim, moveDownAnim, getSelBackAnim);
        set.setStartDelay(15 * timeScale);
        set.start();
    }

    /**
     * Timeline from the call: weather and date drop 30 dp and fade out over 0–440 ms, the digits
     * fade over 240–520 ms and drop 34 dp over 360–520 ms, and the container is hidden when the
     * last of these ends at 520 ms.
     */
    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();

        // ReverseEaseInterpolator first pulls the value below 0, to 30 * -0.1 = -3 dp at 176 ms,
        // so the views lift slightly before dropping.
        ValueAnimator moveDownWeatherAnim = ValueAnimator.ofFloat(0, DisplayUtils.dpToPx(getContext(), 30));
        moveDownWeatherAnim.setDuration(11 * timeScale);
        moveDownWeatherAnim.setInterpolator(new ReverseEaseInterpolator());
        moveDownWeatherAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                weatherView.setTranslationY((float)animation.getAnimatedValue());
                timeShower.dateView.setTranslationY((float)animation.getAnimatedValue());
            }
        });
        ValueAnimator alphaOutWeatherAnim = ValueAnimator.ofFloat(1, 0);
        alphaOutWeatherAnim.setDuration(11 * timeScale);
        alphaOutWeatherAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                weatherView.setAlpha((float) animation.getAnimatedValue());
                timeShower.dateView.setAlpha((float) animation.getAnimatedValue());
            }
        });

        ValueAnimator moveTimeAnim = ValueAnimator.ofFloat(0, DisplayUtils.dpToPx(getContext(), 34));
        moveTimeAnim.setStartDelay(9 * timeScale);
        moveTimeAnim.setInterpolator(new ReverseEaseInterpolator());
        moveTimeAnim.setDuration(4 * timeScale);
        moveTimeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                timeShower.hourView.setTranslationY(value);
                timeShower.minuteView.setTranslationY(value);
                timeShower.colonView.setTranslationY(value);
                timeShower.meridiemView.setTranslationY(value);
            }
        });
        ValueAnimator alphaOutTimeAnim = ValueAnimator.ofFloat(1, 0);
        alphaOutTimeAnim.setStartDelay(6 * timeScale);
        alphaOutTimeAnim.setDuration(7 * timeScale);
        alphaOutTimeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                timeShower.hourView.setAlpha(value);
                timeShower.minuteView.setAlpha(value);
                timeShower.colonView.setAlpha(value);
                timeShower.meridiemView.setAlpha(value);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // Stored before start so onThemePacked can reach and cancel this set while it is still
        // running.
        unpackSet = animatorSet;
        animatorSet.playTogether(moveDownWeatherAnim, alphaOutWeatherAnim, moveTimeAnim, alphaOutTimeAnim);
        animatorSet.start();
        // A cancel ends the set too and hides the container, so onThemePacked cancels it before
        // making the container visible again.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached after the longest children, the digit animators, end at 520 ms.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    // Rises to 1.2 by t = 0.4, then settles back to 1
    public class EaseOutOvershootInterpolator implements Interpolator {

        /**
         * Two parabolas that give the same value at t = 0.4: 7.5 * 0.16 = 1.2 and 0.5555556 * 0.36
         * + 1 = 1.2, so the curve has no jump; t = 0.2 gives 0.3 and t = 0.7 gives 0.05 + 1 =
         * 1.05.
         */
        @Override
        public float getInterpolation(float t) {
            if (t <= 0.4) {
                return 7.5f * t * t;
            } else {
                // Shifts t so the second parabola has its lowest point at t = 1, where it returns
                // exactly 1 with zero slope.
                t -= 1f;
                return 0.5555556f * t * t + 1f;
            }
        }
    }

    // Dips to -0.1 by t = 0.4, then accelerates forward
    public class ReverseEaseInterpolator implements Interpolator {

        /**
         * Both branches give -0.1 at t = 0.4 (-0.625 * 0.16 and 3 * 0 - 0.1), so the curve is
         * continuous; t = 0.2 gives -0.025 and t = 0.7 gives 3 * 0.09 - 0.1 = 0.17.
         */
        @Override
        public float getInterpolation(float t) {
            double value = t;
            if (value <= 0.4) {
                return -0.625f * t * t;
            } else {
                double shifted = value - 0.4;
                return (float) (3 * shifted * shifted - 0.1);
            }
        }
    }
}
