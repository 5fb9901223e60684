/*
 * Runs a timed "boost" sequence on a lock-screen panel: a memory reading counts down, the
 * black-hole rings appear, spin and collapse, dots are pulled into a centre point, and running-app
 * icons are animated. The constructor inflates the layout and shows the starting reading, and
 * playAnimation then schedules everything on one 4400 ms clock. The ring scale-out, the
 * count-down, the ring spins and the final delayed runnable all end together at 4400 ms. The
 * optimized flag is decided at the start of playAnimation and read again by the delayed runnable.
 * That runnable posts the end and hide notifications and reports the result.
 */
package com.jalmelor.lockscreen.lockscreen.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.screen.lock.theme.wallpaper.R;

import java.util.Random;

public class BlackHoleView extends RelativeLayout {
    /**
     * Starting reading from MemoryInfo.getMemoryUsage(), captured once at construction; it is both
     * the count-down start and the baseline for the saved-memory calculation.
     */
    private int totalMemory;
    private TextView ballMemoryText;
    private TextView ramSizeText;
    private TextView ramLabelText;
    private TextView ramUnitText;
    private View backgroundView;
    private ImageView centerVortexView;
    private ImageView circleInView;
    private ImageView circleMiddleView;
    private ImageView circleOutView;
    private View blackHoleContainer;
    private View resultTipView;
    private ImageView boostCenterView;
    private RelativeLayout boostIconContainer;
    /**
     * Set by playAnimation when no count-down is possible, then read again 4400 ms later to choose
     * the label and the reported code.
     */
    private boolean optimized = false;

    public BlackHoleView(Context context) {
        this(context, null);
    }

    public BlackHoleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlackHoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view makes every findViewById below resolve inside the inflated
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_black_hole, this, true);

        backgroundView = findViewById(R.id.background);

        blackHoleContainer = findViewById(R.id.black_hole_container);
        centerVortexView = (ImageView) findViewById(R.id.center_vortex);
        circleInView = (ImageView) findViewById(R.id.circle_in_iv);
        circleMiddleView = (ImageView) findViewById(R.id.circle_middle_iv);
        circleOutView = (ImageView) findViewById(R.id.circle_out_iv);
        boostCenterView = (ImageView) findViewById(R.id.boost_center_iv);
        boostIconContainer = (RelativeLayout) findViewById(R.id.boost_icon);

        ballMemoryText = (TextView) findViewById(R.id.txt_ball_memory);
        ramSizeText = (TextView) findViewById(R.id.tv_boost_ram_size);
        ramLabelText = (TextView) findViewById(R.id.tv_boost_ram_label);
        ramUnitText = (TextView) findViewById(R.id.tv_boost_ram_unit);

        resultTipView = findViewById(R.id.result_tip);

        totalMemory = MemoryInfo.getInstance().getMemoryUsage();
        // Shows the starting reading right away, so the ball is filled before playAnimation runs.
        ballMemoryText.setText(getResources().getString(R.string.integer_holder, totalMemory));
    }

    public void playAnimation() {
        // The boosted value must lie strictly between 0 and the starting reading; anything else
        // counts as already optimized and skips the count-down entirely.
        int endMemoryValue = MemoryInfo.getInstance().getBoostedMemoryUsage();
        if (endMemoryValue <= 0 || endMemoryValue >= totalMemory) {
            optimized = true;
        } else {
            // Counts from the starting reading down to the boosted value over the same 4400 ms as
            // the rest of the sequence, for example 80 down to 60.
            ValueAnimator animator = ValueAnimator.ofInt(totalMemory, endMemoryValue);
            animator.setDuration(4400);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt delivers boxed Integers, so the cast unboxes the current step.
                    int currentMemory = (int) animation.getAnimatedValue();
                    ballMemoryText.setText(getResources().getString(R.string.integer_holder, currentMemory));
                }
            });
            animator.start();
        }

        if (!optimized) {
            // Share of total memory freed by the boost, converted to megabytes
            int savedMemoryMB = (int) (MemoryCalculator.getInstance().getTotalMemory() * (totalMemory - endMemoryValue) / 100L / 1024L / 1024L);
            ramSizeText.setText(getResources().getString(R.string.integer_holder, savedMemoryMB));
        } else {
            // In the optimized case the number and unit are hidden and only the tip text remains.
            ramLabelText.setText(getResources().getString(R.string.boost_tip_optimized));
            ramSizeText.setVisibility(View.GONE);
            ramUnitText.setVisibility(View.GONE);
        }

        layoutBoostIcons();

        ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 1f);
        animator.setDuration(600);
        animator.start();

        // Scale is zeroed before the view becomes visible, so it never flashes at full size before
        // the overshoot pop-in.
        blackHoleContainer.setScaleX(0);
        blackHoleContainer.setScaleY(0);
        blackHoleContainer.setVisibility(VISIBLE);
        animator = ObjectAnimator.ofPropertyValuesHolder(blackHoleContainer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(320);
        animator.start();

        // Starts at 4080 ms and lasts 320 ms, so the rings have shrunk away exactly when the 4400
        // ms count-down ends.
        animator = ObjectAnimator.ofPropertyValuesHolder(blackHoleContainer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0));
        animator.setDuration(320);
        animator.setStartDelay(4080);
        animator.start();

        int duration;
        Animation alphaAnim, rotateAnim;

        duration = 1120;
        alphaAnim = BoostIconAnimator.fadeInAnimation(duration, 0);
        // The vortex spins alongside the rings.
        rotateAnim = BoostIconAnimator.spinAnimation(4400);
        BoostIconAnimator.playAnimations(centerVortexView, alphaAnim, rotateAnim);

        duration = 1120;
        // Each ring fades in over 1120 ms, with the second argument stepping 0, 320 and 640 from
        // inner to outer, while all of them spin for the full 4400 ms.
        alphaAnim = BoostIconAnimator.fadeInAnimation(duration, 0);
        rotateAnim = BoostIconAnimator.spinAnimation(4400);
        BoostIconAnimator.playAnimations(circleInView, alphaAnim, rotateAnim);

        duration = 1120;
        alphaAnim = BoostIconAnimator.fadeInAnimation(duration, 320);
        rotateAnim = BoostIconAnimator.spinAnimation(4400);
        BoostIconAnimator.playAnimations(circleMiddleView, alphaAnim, rotateAnim);

        duration = 1120;
        alphaAnim = BoostIconAnimator.fadeInAnimation(duration, 640);
        rotateAnim = BoostIconAnimator.spinAnimation(4400);
        BoostIconAnimator.playAnimations(circleOutView, alphaAnim, rotateAnim);

        // Fifteen dots spawn every 200 ms, from 200 ms to 3000 ms; each lives 320 ms, so the last
        // one is gone by about 3320 ms, well before the rings collapse.
        for (int i = 0; i < 15; i++) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    spawnDot();
                }
            }, (i + 1) * 5 * 40);
        }

        // Fires when the count-down and ring collapse finish.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("EVENT_BLACK_HOLE_ANIMATION_END");

                ObjectAnimator resultTipAnimator = ObjectAnimator.ofFloat(resultTipView, View.ALPHA, 1);
                resultTipAnimator.setDuration(320);
                // The whole view stays visible for 2400 ms after the tip appears, then fades out
                // over 400 ms, so the set ends about 2800 ms after this runnable starts.
                ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(BlackHoleView.this, View.ALPHA, 0);
                backgroundAnimator.setDuration(400);
                backgroundAnimator.setStartDelay(2400);
                AnimatorSet tipAnimatorSet = new AnimatorSet();
                tipAnimatorSet.playTogether(resultTipAnimator, backgroundAnimator);
                tipAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Posted only after both the tip fade-in and the view fade-out have ended.
                        com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("EVENT_HIDE_BLACK_HOLE");
                    }
                });
                tipAnimatorSet.start();

                // The reported code depends on whether the count-down was skipped.
                if (optimized) {
                    ResultReporter.reportResult(529, "", true);
                } else {
                    ResultReporter.reportResult(535, "", true);
                }
            }
        }, 4400);
    }

    private void layoutBoostIcons() {
        int[] location = new int[2];
        // Screen coordinates come from the current layout, so they are only meaningful once this
        // view has been measured and placed; the anchor is raised by 100 dp above the boost
        // centre.
        boostCenterView.getLocationOnScreen(location);
        BoostIconAnimator animator = new BoostIconAnimator(location[0], location[1] - DisplayUtils.dpToPx(getContext(), 100));


        ImageView imageView1 = (ImageView) findViewById(R.id.boost_icon_1_iv);
        ImageView imageView2 = (ImageView) findViewById(R.id.boost_icon_2_iv);
        ImageView imageView3 = (ImageView) findViewById(R.id.boost_icon_3_iv);
        ImageView imageView4 = (ImageView) findViewById(R.id.boost_icon_4_iv);
        ImageView imageView5 = (ImageView) findViewById(R.id.boost_icon_5_iv);
        ImageView imageView6 = (ImageView) findViewById(R.id.boost_icon_6_iv);
        ImageView imageView7 = (ImageView) findViewById(R.id.boost_icon_7_iv);

        // When the array is non-null it must hold at least seven entries, because indices 0 to 6
        // are read unconditionally; when it is null, the icon views keep their layout images and
        // are not animated.
        Drawable[] icons = animator.getRunningAppIcons(getContext());

        if (icons != null) {
            imageView1.setImageDrawable(icons[0]);
            imageView2.setImageDrawable(icons[1]);
            imageView3.setImageDrawable(icons[2]);
            imageView4.setImageDrawable(icons[3]);
            imageView5.setImageDrawable(icons[4]);
            imageView6.setImageDrawable(icons[5]);
            imageView7.setImageDrawable(icons[6]);

            // The second argument is the icon's slot index, matching the order the drawables were
            // assigned.
            animator.animateView(imageView1, 0);
            animator.animateView(imageView2, 1);
            animator.animateView(imageView3, 2);
            animator.animateView(imageView4, 3);
            animator.animateView(imageView5, 4);
            animator.animateView(imageView6, 5);
            animator.animateView(imageView7, 6);
        }
    }

    // Places a dot at a random point on a ring around the anchor and pulls it into the anchor
    private void spawnDot() {
        // A fresh view is created per call and removed when its animation ends, so the container
        // does not accumulate up to fifteen dots.
        final ImageView dot = new ImageView(getContext());
        dot.setImageResource(R.drawable.boost_black_hole_dot);
        RelativeLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both rules pin the dot's top-left corner to the anchor, and the margins then offset it
        // from there.
        params.addRule(ALIGN_LEFT, R.id.dot_anchor);
        params.addRule(ALIGN_TOP, R.id.dot_anchor);
        Random random = new Random();
        // nextInt yields 0 up to 50 dp minus one, so the radius falls in [100 dp, 150 dp).
        int radius = random.nextInt(DisplayUtils.dpToPx(getContext(), 50)) + DisplayUtils.dpToPx(getContext(), 100);
        double angle = random.nextDouble() * 2 * Math.PI;
        // Sine drives x and cosine drives y, so angle 0 lands straight below the anchor; for angle
        // π/2 and radius 120 dp the offsets are 120 dp and 0. Negative margins place the dot left
        // of or above the anchor.
        int offsetLeft = (int) (Math.sin(angle) * radius);
        int offsetTop = (int) (Math.cos(angle) * radius);
        params.leftMargin = offsetLeft;
        params.topMargin = offsetTop;
        boostIconContainer.addView(dot, params);

        // Translating by the negated margins brings the dot back onto the anchor corner while it
        // shrinks to nothing and fades to 0.2 alpha.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(dot,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.2f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -offsetLeft),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -offsetTop));
        animator.setDuration(320);
        // A factor of 2 makes the dot start slowly and speed up as it is pulled in.
        animator.setInterpolator(new AccelerateInterpolator(2));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                boostIconContainer.removeView(dot);
            }
        });
        animator.start();
    }
}
