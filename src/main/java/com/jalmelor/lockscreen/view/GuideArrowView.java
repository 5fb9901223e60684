/*
 * Hosts one arrow image, built in code once inflation finishes, and plays a guide animation that
 * makes it fade in and slide right three times. playArrowAnimation starts all eight animators
 * together in one set and orders them purely by start delay, over about 4.1 s. The arrow begins
 * invisible at the left edge, vertically centred, and after the third pulse it is left visible 15
 * dp to the right.
 */
package com.jalmelor.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

public class GuideArrowView extends RelativeLayout {

    /**
     * Exists only after onFinishInflate, so playArrowAnimation needs an inflated view.
     */
    private ImageView arrowImage;

    public GuideArrowView(Context context) {
        super(context);
    }

    public GuideArrowView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Added in code rather than from XML, sized 19 × 17 dp and fully transparent, so nothing
        // shows until the animation runs.
        arrowImage = new ImageView(getContext());
        arrowImage.setImageResource(R.drawable.first_guide_arrow);
        arrowImage.setAlpha(0f);
        LayoutParams arrowImageLayoutParams = new LayoutParams(DisplayUtils.dpToPx(getContext(), 19f), DisplayUtils.dpToPx(getContext(), 17f));
        arrowImageLayoutParams.addRule(CENTER_VERTICAL);
        arrowImage.setLayoutParams(arrowImageLayoutParams);

        addView(arrowImage);
    }

    public void playArrowAnimation() {
        // Pulse 1 fades in over 0–400 ms, fades out over 400–1560 ms, and slides 0 → 15 dp over
        // 160–1360 ms with ease-in-out.
        ObjectAnimator arrowImageNo1Alpha01Animator = ObjectAnimator.ofFloat(arrowImage, View.ALPHA, 0f, 1f);
        arrowImageNo1Alpha01Animator.setDuration(400L);
        ObjectAnimator arrowImageNo1Alpha10Animator = ObjectAnimator.ofFloat(arrowImage, View.ALPHA, 1f, 0f);
        arrowImageNo1Alpha10Animator.setStartDelay(400L);
        arrowImageNo1Alpha10Animator.setDuration(1160L);
        arrowImageNo1Alpha10Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Snaps back to the start when the fade-out ends at 1560 ms, while the arrow is
                // invisible, ready for the next slide.
                arrowImage.setTranslationX(0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        ObjectAnimator arrowImageNo1TranslationXAnimator = ObjectAnimator.ofFloat(arrowImage, View.TRANSLATION_X, 0f, DisplayUtils.dpToPx(getContext(), 15f));
        arrowImageNo1TranslationXAnimator.setStartDelay(160L);
        arrowImageNo1TranslationXAnimator.setDuration(1200L);
        arrowImageNo1TranslationXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // The first translation only begins at 160 ms, so without this reset a repeat call would
        // fade the arrow in at the 15 dp where the third pulse left it.
        arrowImage.setTranslationX(0f);

        // Pulse 2 is shorter: it fades in over 1640–2120 ms, fades out over 2120–2880 ms, slides
        // over 1800–2600 ms, and resets at 2880 ms.
        ObjectAnimator arrowImageNo2Alpha01Animator = ObjectAnimator.ofFloat(arrowImage, View.ALPHA, 0f, 1f);
        arrowImageNo2Alpha01Animator.setStartDelay(1640L);
        arrowImageNo2Alpha01Animator.setDuration(480L);
        ObjectAnimator arrowImageNo2Alpha10Animator = ObjectAnimator.ofFloat(arrowImage, View.ALPHA, 1f, 0f);
        arrowImageNo2Alpha10Animator.setStartDelay(2120L);
        arrowImageNo2Alpha10Animator.setDuration(760L);
        arrowImageNo2Alpha10Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                arrowImage.setTranslationX(0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        ObjectAnimator arrowImageNo2TranslationXAnimator = ObjectAnimator.ofFloat(arrowImage, View.TRANSLATION_X, 0f, DisplayUtils.dpToPx(getContext(), 15f));
        arrowImageNo2TranslationXAnimator.setStartDelay(1800L);
        arrowImageNo2TranslationXAnimator.setDuration(800L);
        arrowImageNo2TranslationXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // Pulse 3 fades in over 3000–3600 ms and slides over 3160–4120 ms, with no fade-out or
        // reset, so the arrow stays shown at 15 dp.
        ObjectAnimator arrowImageNo3Alpha01Animator = ObjectAnimator.ofFloat(arrowImage, View.ALPHA, 0f, 1f);
        arrowImageNo3Alpha01Animator.setStartDelay(3000L);
        arrowImageNo3Alpha01Animator.setDuration(600L);

        ObjectAnimator arrowImageNo3TranslationXAnimator = ObjectAnimator.ofFloat(arrowImage, View.TRANSLATION_X, 0f, DisplayUtils.dpToPx(getContext(), 15f));
        arrowImageNo3TranslationXAnimator.setStartDelay(3160L);
        arrowImageNo3TranslationXAnimator.setDuration(960L);
        arrowImageNo3TranslationXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        // playTogether starts every animator at the same instant, so the start delays alone set
        // the order, and no two animators change the same property over the same interval.
        AnimatorSet guideFirstAnimatorSet = new AnimatorSet();
        guideFirstAnimatorSet.playTogether(arrowImageNo1Alpha01Animator, arrowImageNo1Alpha10Animator, arrowImageNo1TranslationXAnimator,
                arrowImageNo2Alpha01Animator, arrowImageNo2Alpha10Animator, arrowImageNo2TranslationXAnimator, arrowImageNo3Alpha01Animator,
                arrowImageNo3TranslationXAnimator);
        guideFirstAnimatorSet.start();
    }
}
