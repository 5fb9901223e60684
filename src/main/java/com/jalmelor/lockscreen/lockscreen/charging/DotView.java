/*
 * Shows five small dots that pop up and rise: the dot images are created once, bottom-aligned and
 * hidden at scale 0. Each animateDots call moves every dot to a random spot and runs a
 * grow-then-shrink, fade-in-then-out rise on it. Running animators are kept in a list so that
 * clearDots can end them.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class DotView extends RelativeLayout {
    private List<ImageView> dots = new ArrayList<>();
    private final List<ObjectAnimator> animators = new ArrayList<>();

    /**
     * Set only when the window gains focus, so they stay 0 until then, and animateDots uses
     * whatever size was captured last.
     */
    private int width, height;

    public DotView(Context context) {
        super(context);
        createDots();
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createDots();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            this.width = getMeasuredWidth();
            this.height = getMeasuredHeight();
        }
    }

    private void createDots() {
        for (int i = 0; i < 5; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.charging_dot);

            RelativeLayout.LayoutParams dotParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dotParams.setMargins(0, 0, 0, 0);
            dotParams.addRule(ALIGN_PARENT_BOTTOM);
            dot.setLayoutParams(dotParams);
            // Scale 0 keeps each dot invisible until an animation grows it.
            dot.setScaleX(0.f);
            dot.setScaleY(0.f);

            addView(dot);

            this.dots.add(dot);
        }
    }

    public void animateDots() {
        for (int i = 0; i < 5; i++) {
            // The left margin goes up to width minus 30 px, and the bottom margin up to 40% of the
            // height, so height 200 gives 0 to 80 px.
            double posX = Math.random() * (width - 30);

            double posY = Math.random() * height * .4f;

            RelativeLayout.LayoutParams params = (LayoutParams) this.dots.get(i).getLayoutParams();
            params.setMargins((int) posX, 0, 0, (int) posY);
            this.dots.get(i).setLayoutParams(params);

            float maxAlpha;
            // Dots 0 and 1 get a peak of 0.8 to 1.0 and the other three 0.25 to 1.0; the same peak
            // drives both scale and alpha.
            if (i < 1.5f) {
                maxAlpha = (float) ((Math.random() + 4) / 5);
            } else {
                maxAlpha = (float) ((Math.random() * 3 + 1) / 4);
            }

            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0, maxAlpha, 0);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, maxAlpha, 0);

            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0, maxAlpha, 0);

            // The dot rises by 60% of the view height over 1200 ms, after a random delay of up to
            // 1 s.
            PropertyValuesHolder posXHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, height * -1 * 0.6f);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(this.dots.get(i), scaleX, scaleY, alpha, posXHolder);
            anim.setDuration(1200);
            anim.setStartDelay((int) (Math.random() * 1000));
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Drops the finished animator so the list holds only the ones still running.
                    animators.remove(animation);
                }
            });
            animators.add(anim);
            anim.start();
        }
    }

    public void clearDots() {
        for (ImageView dot : this.dots) {
            dot.clearAnimation();
        }
        // Iterates over a copy because end() runs onAnimationEnd, which removes that animator from
        // the list being walked.
        for (ObjectAnimator anim : new ArrayList<>(animators)) {
            anim.end();
        }
        animators.clear();
    }
}
