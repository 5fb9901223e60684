/*
 * Shows a notification guide panel over a dimming cover, animating it in after showWithTimeout and
 * out before hide completes. Each animation runs on the guide panel and the cover together for 520
 * ms. hide delays the superclass hide by the same 520 ms through the inherited handler, so the
 * window goes away after the exit animation ends. The inherited added flag decides whether an
 * animation runs: entry animates only when the window was not yet added, and exit only when it is.
 */
package com.jalmelor.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalmelor.lockscreen.util.AnimatorTracker;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

public class NotificationGuideFloatingWindow extends FloatingWindow {
    private View coverView;
    private View guideLayout;
    /**
     * Any nonzero value turns on the entry or exit animation.
     */
    private int enterAnimationEnabled = 10;
    private int exitAnimationEnabled = 10;

    public NotificationGuideFloatingWindow(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.coverView = findViewById(R.id.layout_cover);
        this.guideLayout = findViewById(R.id.notification_guide_layout);
    }

    @Override
    public void showWithTimeout(long timeout) {
        if (this.added || this.enterAnimationEnabled == 0) {
            super.showWithTimeout(timeout);
            return;
        }
        // The superclass call comes first so the view gets attached. The animation then waits for
        // the first layout pass, because heights are zero until the view is measured.
        super.showWithTimeout(timeout);
        Logger.error("GuideView startAnimation" + getHeight());
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener makes the entry animation run once rather than on
                    // every later layout.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                Logger.error("GuideView startAnimation" + guideLayout.getHeight());
                // The guide starts one full height below its resting place and fully transparent,
                // then slides up to translation 0 while fading to full opacity.
                guideLayout.setTranslationY((float) guideLayout.getHeight());
                guideLayout.setAlpha(0.0f);
                Animator translateAnimator = AnimatorTracker.createAnimator(guideLayout, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[]{0.0f}), PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{1.0f}));
                translateAnimator.setDuration(520);
                translateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                coverView.setAlpha(0.0f);
                coverView.setVisibility(VISIBLE);
                // The cover only dims to 40% opacity.
                Animator coverAlphaAnimator = AnimatorTracker.createAnimator(coverView, PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{0.4f}));
                coverAlphaAnimator.setDuration(520);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(new Animator[]{translateAnimator, coverAlphaAnimator});
                animatorSet.start();
            }
        });
    }

    @Override
    public void hide() {
        if (!this.added) {
            super.hide();
        } else if (this.exitAnimationEnabled != 0) {
            Animator translateAnimator = AnimatorTracker.createAnimator(this.guideLayout, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[]{(float) this.guideLayout.getHeight()}), PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{0.0f}));
            translateAnimator.setDuration(520);
            translateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            Logger.error("GuideView startHide");
            Animator coverAlphaAnimater = AnimatorTracker.createAnimator(this.coverView, PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{0.0f}));
            coverAlphaAnimater.setDuration(520);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(new Animator[]{translateAnimator, coverAlphaAnimater});
            animatorSet.start();
            // The delay matches the 520 ms animation duration; calling the superclass hide earlier
            // would cut the exit animation short.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.error("GuideView startCloseAnimation");
                    NotificationGuideFloatingWindow.super.hide();
                }
            }, 520);
        }
    }
}
