/*
 * Drives three clock animations for a layout of hour, minute, date and weather views plus two
 * divider views found after inflation. When the theme is added every view grows and fades in from
 * zero size, while the dividers swing from opposite tilts to upright. When it is packed the views
 * shrink and move to fixed offsets while timeShower's top margin eases from 65 dp to 40 dp. When
 * it is unpacked, after a 600 ms pause, every changed property and the margin run back to their
 * resting values. Only the unpack set is kept, so that packing again can cancel it before
 * resetting the views.
 */
package com.jalmelor.lockscreen.theme.polygon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.AnimatorTracker;
import com.jalmelor.lockscreen.theme.ThemeLayout;
import com.screen.lock.theme.wallpaper.R;

public class ThemePolygonAnimationContainer extends ThemeLayout {

    /**
     * Looked up in onFinishInflate; every callback below dereferences both, so the inflated layout
     * must contain both ids.
     */
    private View dividerLeft;
    private View dividerRight;
    /**
     * Latest unpack set, kept so onThemePacked can stop it; null until the first unpack.
     */
    private AnimatorSet unpackSet;

    public ThemePolygonAnimationContainer(Context context) {
        super(context);
    }

    public ThemePolygonAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dividerLeft = findViewById(R.id.divider_polygon_left);
        dividerRight = findViewById(R.id.divider_polygon_right);
    }

    /**
     * Timeline from the call: hour and minute grow and fade in over 0–480 ms, the dividers grow
     * over 0–360 ms and turn upright over 360–720 ms, weather appears over 300–780 ms and the date
     * over 360–840 ms, so the entrance lasts 840 ms.
     */
    @Override
    public void onThemeAdded() {
        super.onThemeAdded();

        // Each holder passed to AnimatorTracker.createAnimator carries a single target value, so
        // these assignments set the pose each animation starts from: invisible and scaled to zero.
        timeShower.hourView.setAlpha(0f);
        timeShower.hourView.setScaleX(0f);
        timeShower.hourView.setScaleY(0f);
        Animator alphaAnim_1 = AnimatorTracker.createAnimator(
                timeShower.hourView,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
        );
        alphaAnim_1.setDuration(480);
        // Scale and alpha both last 480 ms, so the view finishes fading in exactly when it reaches
        // full size.
        Animator scaleAnim_1 = AnimatorTracker.createAnimator(
                timeShower.hourView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)
        );
        scaleAnim_1.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim_1.setDuration(480);

        timeShower.minuteView.setAlpha(0f);
        timeShower.minuteView.setScaleX(0f);
        timeShower.minuteView.setScaleY(0f);
        Animator alphaAnim_2 = AnimatorTracker.createAnimator(
                timeShower.minuteView,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
        );
        alphaAnim_2.setDuration(480);
        Animator scaleAnim_2 = AnimatorTracker.createAnimator(
                timeShower.minuteView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)
        );
        scaleAnim_2.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim_2.setDuration(480);

        // Zeroed now even though its animators wait 360 ms, so the date stays hidden during that
        // delay instead of showing at full size.
        timeShower.dateView.setAlpha(0f);
        timeShower.dateView.setScaleX(0f);
        timeShower.dateView.setScaleY(0f);
        Animator alphaAnim_3 = AnimatorTracker.createAnimator(
                timeShower.dateView,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
        );
        alphaAnim_3.setDuration(480);
        alphaAnim_3.setStartDelay(360);
        Animator scaleAnim_3 = AnimatorTracker.createAnimator(
                timeShower.dateView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)
        );
        scaleAnim_3.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim_3.setDuration(480);
        scaleAnim_3.setStartDelay(360);

        // The dividers start tilted 37.5 degrees in opposite directions; rotation is not in the
        // grow animator, so they grow while tilted and only straighten in the second 360 ms step.
        dividerLeft.setScaleX(0f);
        dividerLeft.setScaleY(0f);
        dividerLeft.setAlpha(0f);
        dividerLeft.setRotation(37.5f);
        Animator scaleAnim_Vertical_L = AnimatorTracker.createAnimator(
                dividerLeft,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
        );
        scaleAnim_Vertical_L.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim_Vertical_L.setDuration(360);

        dividerRight.setScaleX(0f);
        dividerRight.setScaleY(0f);
        dividerRight.setAlpha(0f);
        dividerRight.setRotation(-37.5f);
        Animator scaleAnim_Vertical_R = AnimatorTracker.createAnimator(
                dividerRight,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
        );
        scaleAnim_Vertical_R.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim_Vertical_R.setDuration(360);

        // Its 360 ms delay equals the grow animator's 360 ms run, so straightening starts the
        // moment growing ends and the two steps run back to back.
        Animator align_Vertical_L = AnimatorTracker.createAnimator(
                dividerLeft,
                PropertyValuesHolder.ofFloat(View.ROTATION, 0f)
        );
        align_Vertical_L.setDuration(360);
        align_Vertical_L.setStartDelay(360);
        Animator align_Vertical_R = AnimatorTracker.createAnimator(
                dividerRight,
                PropertyValuesHolder.ofFloat(View.ROTATION, 0f)
        );
        align_Vertical_R.setDuration(360);
        align_Vertical_R.setStartDelay(360);

        // Kept invisible and at zero size through the 300 ms its animators wait before starting.
        weatherView.setAlpha(0f);
        weatherView.setScaleX(0f);
        weatherView.setScaleY(0f);
        Animator alphaAnim = AnimatorTracker.createAnimator(
                weatherView,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
        );
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnim.setDuration(480);
        alphaAnim.setStartDelay(300);
        Animator scaleAnim = AnimatorTracker.createAnimator(
                weatherView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)
        );
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim.setDuration(480);
        scaleAnim.setStartDelay(300);

        // All twelve animators start together and are sequenced only by their own start delays.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(alphaAnim_1, scaleAnim_1,
                alphaAnim_2, scaleAnim_2,
                alphaAnim_3, scaleAnim_3,
                scaleAnim_Vertical_L, scaleAnim_Vertical_R,
                align_Vertical_L, align_Vertical_R,
                alphaAnim, scaleAnim);
        set.start();
    }

    /**
     * Timeline from the call: hour, minute and both dividers shrink and move over 600 ms, while
     * date, weather and the top-margin change take 480 ms; none has a start delay, so everything
     * begins at once.
     */
    @Override
    public void onThemePacked() {
        super.onThemePacked();
        // Cancelling leaves the views wherever the return animation had taken them, so the
        // assignments below snap each view to its resting scale and translation and the shrink
        // always starts from the same pose.
        if (unpackSet != null) unpackSet.cancel();


        timeShower.hourView.setScaleX(1f);
        timeShower.hourView.setScaleY(1f);
        timeShower.hourView.setTranslationX(0);
        timeShower.hourView.setTranslationY(0);
        // Hour shrinks to 55% and moves 121 dp left with no vertical change; minute below shrinks
        // the same but moves 80 dp left and 70 dp up.
        Animator scaleAnim_1 = AnimatorTracker.createAnimator(
                timeShower.hourView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.55f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.55f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -DisplayUtils.dpToPx(getContext(), 121)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -DisplayUtils.dpToPx(getContext(), 0))
        );
        scaleAnim_1.setInterpolator(new DecelerateInterpolator());
        scaleAnim_1.setDuration(600);

        timeShower.minuteView.setScaleX(1f);
        timeShower.minuteView.setScaleY(1f);
        timeShower.minuteView.setTranslationX(0);
        timeShower.minuteView.setTranslationY(0);
        Animator scaleAnim_2 = AnimatorTracker.createAnimator(
                timeShower.minuteView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.55f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.55f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -DisplayUtils.dpToPx(getContext(), 80)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -DisplayUtils.dpToPx(getContext(), 70))
        );
        scaleAnim_2.setInterpolator(new DecelerateInterpolator());
        scaleAnim_2.setDuration(600);

        // Unlike hour and minute, the date moves right: it ends at 80% size, 45 dp right and 55 dp
        // up.
        timeShower.dateView.setTranslationX(0);
        timeShower.dateView.setTranslationY(0);
        Animator scaleAnim_3 = AnimatorTracker.createAnimator(
                timeShower.dateView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, DisplayUtils.dpToPx(getContext(), 45)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -DisplayUtils.dpToPx(getContext(), 55))
        );
        scaleAnim_3.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim_3.setDuration(480);
        scaleAnim_3.setInterpolator(new DecelerateInterpolator());

        dividerLeft.setRotation(0f);
        dividerLeft.setScaleX(1f);
        dividerLeft.setScaleY(1f);
        dividerLeft.setTranslationX(0);
        dividerLeft.setTranslationY(0);
        Animator scaleAnim_Vertical_L = AnimatorTracker.createAnimator(
                dividerLeft,
                PropertyValuesHolder.ofFloat(View.ROTATION, -8f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.48f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.48f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -DisplayUtils.dpToPx(getContext(), 101)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -DisplayUtils.dpToPx(getContext(), 37))
        );
        scaleAnim_Vertical_L.setInterpolator(new DecelerateInterpolator());
        scaleAnim_Vertical_L.setDuration(600);

        dividerRight.setRotation(0f);
        dividerRight.setAlpha(1f);
        dividerRight.setScaleX(1f);
        dividerRight.setScaleY(1f);
        dividerRight.setTranslationX(0);
        dividerRight.setTranslationY(0);
        // Only the right divider fades: its alpha is forced to 1 above and animated to 0 while it
        // takes nearly the left divider's pose (-8 degrees, 100 dp left and 35 dp up, against 101
        // and 37), so at the end the right divider is fully transparent.
        Animator scaleAnim_Vertical_R = AnimatorTracker.createAnimator(
                dividerRight,
                PropertyValuesHolder.ofFloat(View.ROTATION, -8f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.55f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.55f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -DisplayUtils.dpToPx(getContext(), 100)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -DisplayUtils.dpToPx(getContext(), 35))
        );
        scaleAnim_Vertical_R.setInterpolator(new DecelerateInterpolator());
        scaleAnim_Vertical_R.setDuration(600);

        weatherView.setScaleX(1f);
        weatherView.setScaleY(1f);
        weatherView.setTranslationX(0);
        weatherView.setTranslationY(0);
        // Changes only the weather view's scale and position: 80% size, 35 dp left and 53 dp up.
        Animator alphaAnim = AnimatorTracker.createAnimator(
                weatherView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -DisplayUtils.dpToPx(getContext(), 35)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -DisplayUtils.dpToPx(getContext(), 53))
        );
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnim.setDuration(480);


        // The cast requires timeShower's parent to be a RelativeLayout; the same params object is
        // edited and reassigned on every frame, and setLayoutParams requests a new layout so each
        // new topMargin takes effect.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeShower.getLayoutParams();
        // Goes from 65 dp to 40 dp, so timeShower moves 25 dp up through layout rather than
        // translation; the start is a fixed 65 dp, not the current margin.
        ValueAnimator moveDownAnim = ValueAnimator.ofInt(
                DisplayUtils.dpToPx(getContext(), 65),
                DisplayUtils.dpToPx(getContext(), 40)
        );
        moveDownAnim.setInterpolator(new DecelerateInterpolator());
        moveDownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                params.topMargin = value;
                timeShower.setLayoutParams(params);
            }
        });
        moveDownAnim.setDuration(480);

        // Ends 600 ms after the call, when the hour, minute and divider animators finish.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleAnim_1, scaleAnim_2, scaleAnim_3,
                scaleAnim_Vertical_L, scaleAnim_Vertical_R, alphaAnim, moveDownAnim);
        set.start();
    }

    /**
     * Mirrors onThemePacked: each holder targets a resting value (scale 1, translation 0, rotation
     * 0, right-divider alpha 1) and the margin goes from 40 dp back to 65 dp; with the 600 ms set
     * delay the return runs from 600 ms to 1200 ms after the call.
     */
    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();

        // Unlike onThemePacked, no values are assigned before these animators, so each starts from
        // whatever pose the views hold at that time.
        Animator scaleAnim_1 = AnimatorTracker.createAnimator(
                timeShower.hourView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );
        scaleAnim_1.setInterpolator(new DecelerateInterpolator());
        scaleAnim_1.setDuration(600);

        Animator scaleAnim_2 = AnimatorTracker.createAnimator(
                timeShower.minuteView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );
        scaleAnim_2.setInterpolator(new DecelerateInterpolator());
        scaleAnim_2.setDuration(600);

        Animator scaleAnim_3 = AnimatorTracker.createAnimator(
                timeShower.dateView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );
        scaleAnim_3.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnim_3.setDuration(480);
        scaleAnim_3.setInterpolator(new DecelerateInterpolator());

        Animator scaleAnim_Vertical_L = AnimatorTracker.createAnimator(
                dividerLeft,
                PropertyValuesHolder.ofFloat(View.ROTATION, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );
        scaleAnim_Vertical_L.setInterpolator(new DecelerateInterpolator());
        scaleAnim_Vertical_L.setDuration(600);

        Animator scaleAnim_Vertical_R = AnimatorTracker.createAnimator(
                dividerRight,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                PropertyValuesHolder.ofFloat(View.ROTATION, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );
        scaleAnim_Vertical_R.setInterpolator(new DecelerateInterpolator());
        scaleAnim_Vertical_R.setDuration(600);

        Animator alphaAnim = AnimatorTracker.createAnimator(
                weatherView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnim.setDuration(480);

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeShower.getLayoutParams();
        // Starts at a fixed 40 dp, the packed margin, and restores the 65 dp one, rewriting the
        // shared params object on each frame as the pack version does.
        ValueAnimator moveDownAnim = ValueAnimator.ofInt(
                DisplayUtils.dpToPx(getContext(), 40),
                DisplayUtils.dpToPx(getContext(), 65)
        );
        moveDownAnim.setInterpolator(new DecelerateInterpolator());
        moveDownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                params.topMargin = value;
                timeShower.setLayoutParams(params);
            }
        });
        moveDownAnim.setDuration(480);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleAnim_1, scaleAnim_2, scaleAnim_3,
                scaleAnim_Vertical_L, scaleAnim_Vertical_R, alphaAnim, moveDownAnim);
        set.setStartDelay(600);
        // Stored before start so onThemePacked can cancel it, including during its 600 ms delay.
        unpackSet = set;
        set.start();
    }
}
