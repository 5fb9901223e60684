/*
 * Animates an inherited hour view, minute view and weather view, plus the date view looked up at
 * inflation, whenever the theme is packed or unpacked. Packing fades each view out while lifting
 * it a few dp in a quick stagger. Unpacking waits, then brings every view back to full alpha and
 * zero translation along an overshooting curve. All timings are multiples of one step length. The
 * unpack set is kept so that a pack can cancel it, and onFinishInflate must have run first so the
 * date view is not null.
 */
package com.jalmelor.lockscreen.theme.word;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.theme.ThemeLayout;
import com.screen.lock.theme.wallpaper.R;

public class ThemeWordAnimationContainer extends ThemeLayout {

    /**
     * Base time unit in milliseconds, and every duration and delay below is a multiple of it: 3
     * steps = 120 ms, and the 20-step unpack wait = 800 ms.
     */
    private long stepDuration = 40L;

    private View dateAndMeriView;
    /**
     * Last unpack set started, kept only so onThemePacked can cancel it while it is still in its
     * start delay or running.
     */
    private AnimatorSet unpackSet;


    public ThemeWordAnimationContainer(Context context) {
        super(context);
        // Both constructors set the inherited packed flag, so an instance starts packed whether it
        // is created in code or inflated from XML.
        packed = true;
    }

    public ThemeWordAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        packed = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up here rather than in a constructor because child views exist only once
        // inflation has finished.
        dateAndMeriView =  findViewById(R.id.date_and_meri);
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        // Cancelling first stops a pending unpack, which could otherwise start up to 800 ms later
        // and bring the views back over the pack.
        if (unpackSet != null) unpackSet.cancel();
        // Each view goes from alpha 1 to 0 and from translationY 0 to a negative dp offset, that
        // is upward: the hour moves furthest (36.6 dp), the minute 30 dp, and date and weather 22
        // dp.
        ObjectAnimator hourPackedAnimator = ObjectAnimator.ofPropertyValuesHolder(timeShower.hourView, PropertyValuesHolder.ofFloat("alpha", 1f, 0f), PropertyValuesHolder.ofFloat("translationY", 0f, -DisplayUtils.dpToPx(getContext(), 36.6f)));
        hourPackedAnimator.setDuration(3 * stepDuration);

        ObjectAnimator minutePackedAnimator = ObjectAnimator.ofPropertyValuesHolder(timeShower.minuteView, PropertyValuesHolder.ofFloat("alpha", 1f, 0f), PropertyValuesHolder.ofFloat("translationY", 0f, -DisplayUtils.dpToPx(getContext(), 30f)));
        minutePackedAnimator.setDuration(3 * stepDuration);
        // Start delays stagger the views at hour 0 ms, minute 80 ms, date 240 ms and weather 320
        // ms, each lasting 120 ms, so the pack ends about 440 ms after the call.
        minutePackedAnimator.setStartDelay(2 * stepDuration);

        ObjectAnimator dateAndMeriPackedAnimator = ObjectAnimator.ofPropertyValuesHolder(dateAndMeriView, PropertyValuesHolder.ofFloat("alpha", 1f, 0f), PropertyValuesHolder.ofFloat("translationY", 0f, -DisplayUtils.dpToPx(getContext(), 22f)));
        dateAndMeriPackedAnimator.setDuration(3 * stepDuration);
        dateAndMeriPackedAnimator.setStartDelay(6 * stepDuration);

        ObjectAnimator weatherPackedAnimator = ObjectAnimator.ofPropertyValuesHolder(weatherView, PropertyValuesHolder.ofFloat("alpha", 1f, 0f), PropertyValuesHolder.ofFloat("translationY", 0f, -DisplayUtils.dpToPx(getContext(), 22f)));
        weatherPackedAnimator.setDuration(3 * stepDuration);
        weatherPackedAnimator.setStartDelay(8 * stepDuration);

        AnimatorSet packedAnimatorSet = new AnimatorSet();
        packedAnimatorSet.playTogether(hourPackedAnimator, minutePackedAnimator, dateAndMeriPackedAnimator, weatherPackedAnimator);
        packedAnimatorSet.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();
        // Only an end value is given, so translation starts wherever the view currently sits (for
        // example -36.6 dp after a pack) and returns to 0.
        ObjectAnimator hourTranslationAnimator = ObjectAnimator.ofPropertyValuesHolder(timeShower.hourView, PropertyValuesHolder.ofFloat("translationY", 0f));
        hourTranslationAnimator.setDuration(12 * stepDuration);
        hourTranslationAnimator.setInterpolator(new WordInterpolator());

        // The hour alpha is forced to start at 0, whereas the other alpha animators start from the
        // view's current alpha.
        ObjectAnimator hourAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(timeShower.hourView, PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        hourAlphaAnimator.setDuration(12 * stepDuration);
        // AccelerateInterpolator makes the fade lag behind the movement: at half duration the
        // alpha has only reached 0.25.
        hourAlphaAnimator.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator minuteTranslationAnimator = ObjectAnimator.ofPropertyValuesHolder(timeShower.minuteView, PropertyValuesHolder.ofFloat("translationY", 0f));
        minuteTranslationAnimator.setStartDelay(3 * stepDuration);
        minuteTranslationAnimator.setDuration(12 * stepDuration);
        minuteTranslationAnimator.setInterpolator(new WordInterpolator());

        ObjectAnimator minuteAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(timeShower.minuteView, PropertyValuesHolder.ofFloat("alpha", 1f));
        minuteAlphaAnimator.setStartDelay(3 * stepDuration);
        minuteAlphaAnimator.setInterpolator(new AccelerateInterpolator());
        minuteAlphaAnimator.setDuration(12 * stepDuration);

        ObjectAnimator dateAndMeriTranslationAnimator = ObjectAnimator.ofPropertyValuesHolder(dateAndMeriView, PropertyValuesHolder.ofFloat("translationY", 0f));
        dateAndMeriTranslationAnimator.setStartDelay(6 * stepDuration);
        // Lower views move for longer (12, 12, 13 and 14 steps for hour, minute, date and weather)
        // and start later (0, 3, 6 and 7 steps).
        dateAndMeriTranslationAnimator.setDuration(13 * stepDuration);
        dateAndMeriTranslationAnimator.setInterpolator(new WordInterpolator());

        ObjectAnimator dateAndMeriAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(dateAndMeriView, PropertyValuesHolder.ofFloat("alpha", 1f));
        dateAndMeriAlphaAnimator.setStartDelay(7 * stepDuration);
        dateAndMeriAlphaAnimator.setInterpolator(new AccelerateInterpolator());
        dateAndMeriAlphaAnimator.setDuration(9 * stepDuration);

        ObjectAnimator weatherTranslationAnimator = ObjectAnimator.ofPropertyValuesHolder(weatherView, PropertyValuesHolder.ofFloat("translationY", 0f));
        weatherTranslationAnimator.setStartDelay(7 * stepDuration);
        weatherTranslationAnimator.setDuration(14 * stepDuration);
        weatherTranslationAnimator.setInterpolator(new WordInterpolator());

        ObjectAnimator weatherAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(weatherView, PropertyValuesHolder.ofFloat("alpha", 1f));
        // Weather begins fading in at 12 steps, after its move is well under way, and is opaque at
        // 18 steps, while its translation runs until 21 steps.
        weatherAlphaAnimator.setStartDelay(12 * stepDuration);
        weatherAlphaAnimator.setInterpolator(new AccelerateInterpolator());
        weatherAlphaAnimator.setDuration(6 * stepDuration);

        AnimatorSet unpackedAnimatorSet = new AnimatorSet();
        unpackedAnimatorSet.playTogether(hourTranslationAnimator, hourAlphaAnimator, minuteTranslationAnimator, minuteAlphaAnimator, dateAndMeriTranslationAnimator, dateAndMeriAlphaAnimator, weatherAlphaAnimator, weatherTranslationAnimator);
        // The whole set waits 20 steps (800 ms), so the last animation, the weather translation,
        // ends at 800 + 280 + 560 = 1640 ms after the call.
        unpackedAnimatorSet.setStartDelay(stepDuration * 20);
        // Stored before starting, so a pack that arrives during the 800 ms delay can still cancel
        // it.
        unpackSet = unpackedAnimatorSet;
        unpackedAnimatorSet.start();
    }

    // Quadratic rise to 1.3 at 0.3, then eases back down to 1.
    public class WordInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float v) {
            float x;
            // Both halves are parabolas that meet at v = 0.3 (14.444 × 0.09 ≈ 1.3 and 0.6122449 ×
            // 0.49 + 1 ≈ 1.3), and the second reaches exactly 1 at v = 1. For example, v = 0.15
            // gives 0.325 and v = 0.65 gives 1.075. On translationY, values above 1 carry the view
            // past 0 by up to 30% of its starting offset before it settles.
            if (v <= 0.3) {
                x = 14.444f * v * v;
            } else {
                x = 0.6122449f * (v - 1) * (v - 1) + 1;
            }
            return x;
        }
    }
}
