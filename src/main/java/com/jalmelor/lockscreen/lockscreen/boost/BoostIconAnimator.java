package com.jalmelor.lockscreen.lockscreen.boost;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Animations of the black hole: fade-ins, ring spins, and app icons pulled into a target point
 * (screen coordinates).
 */
public class BoostIconAnimator {
    private static final int ICON_COUNT = 7;

    private final int targetX;
    private final int targetY;

    public BoostIconAnimator(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public static Animation fadeInAnimation(int duration, int startOffset) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        return animation;
    }

    public static Animation spinAnimation(int duration) {
        Animation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    public static void playAnimations(View view, Animation first, Animation second) {
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(first);
        set.addAnimation(second);
        view.startAnimation(set);
    }

    /**
     * Seven icons of running apps, repeated when fewer run; null when none does.
     */
    public Drawable[] getRunningAppIcons(Context context) {
        List<Drawable> icons = new ArrayList<>();
        for (String packageName : BoostItemProvider.getRunningPackages(context)) {
            Drawable icon = new BoostItem(packageName).getDrawable2();
            if (icon != null) {
                icons.add(icon);
            }
        }
        if (icons.isEmpty()) {
            return null;
        }
        Drawable[] result = new Drawable[ICON_COUNT];
        for (int i = 0; i < ICON_COUNT; i++) {
            result[i] = icons.get(i % icons.size());
        }
        return result;
    }

    /**
     * Pulls the view into the target point, shrinking and fading it; icons start 400 ms apart.
     */
    public void animateView(ImageView view, int index) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateInterpolator());
        set.addAnimation(new TranslateAnimation(0, targetX - location[0], 0, targetY - location[1]));
        set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(600);
        set.setStartOffset(index * 400L);
        set.setFillAfter(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(set);
    }
}
