/*
 * Keeps a weak set of animators that are currently running. createAnimator builds an
 * ObjectAnimator for a view and attaches one shared listener, which adds the animator to
 * activeAnimators when it starts and removes it when it ends or is cancelled.
 */
package com.jalmelor.lockscreen.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.WeakHashMap;

public class AnimatorTracker {
    /**
     * Acts as a set: keys are running animators and values are always null. Weak keys let an
     * animator that has been garbage collected drop out even if no end or cancel callback arrives.
     */
    static WeakHashMap<Animator, Object> activeAnimators = new WeakHashMap<Animator, Object>();

    public static void addTrackingListener(Animator animator) {
        animator.addListener(trackingListener);
    }

    static Animator.AnimatorListener trackingListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            activeAnimators.put(animation, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            activeAnimators.remove(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            activeAnimators.remove(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public static ObjectAnimator createAnimator(View target, PropertyValuesHolder... values) {
        ObjectAnimator anim = new ObjectAnimator();
        anim.setTarget(target);
        anim.setValues(values);
        addTrackingListener(anim);
        return anim;
    }

}
