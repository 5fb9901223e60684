/*
 * Runs a full-screen lock screen as a view added straight to the WindowManager, with a three-page
 * pager: the unlock frame at 0, the main frame at 1 (home) and the weather frame at 2. show() adds
 * the window and resets to page 1, while hide() and dismissWindow() remove it, clear transient
 * state and post a hide event. Touch listeners handed to the main frame drive two gestures: a
 * slide-up unlock that moves the main frame, and two side panels that lift the whole pager to open
 * another screen. When a password is enabled, actions are deferred by moving to page 0 and
 * installing a VerifyListener on the unlock frame; otherwise they run at once and
 * LockScreenController.setFlag(false) is called. The pager background is a wallpaper layer under a
 * black cover whose alpha follows page scrolling and the notification panel.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.TopActivityChecker;
import com.jalmelor.lockscreen.WallpaperManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.lockscreen.guide.BaseGuide;
import com.jalmelor.lockscreen.lockscreen.guide.NoOpGuide;
import com.jalmelor.lockscreen.lockscreen.view.MainFrame;
import com.jalmelor.lockscreen.lockscreen.view.NoLeftSlideViewPager;
import com.jalmelor.lockscreen.lockscreen.view.StatusBar;
import com.jalmelor.lockscreen.lockscreen.view.UnlockFrame;
import com.jalmelor.lockscreen.lockscreen.view.WeatherFrame;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherSettingsActivity;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.PackageUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.view.LockViewPager;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BrightnessListener so the window's own brightness follows changes, and
 * NotificationObserver so events received while attached can open settings or apps, after
 * verification when a password is on.
 */
@SuppressLint("InlinedApi")
public class LockScreenWindow extends FrameLayout implements SystemSettingManager.BrightnessListener, com.tormerio.commons.notificationcenter.NotificationObserver {

    /**
     * Lets the unlock frame ask the window to change page; the implementation built in
     * onFinishInflate jumps without scrolling in slide-up mode and scrolls smoothly otherwise.
     */
    public interface PageSwitcher {
        void switchToPage(int page);
    }

    /**
     * Handed to child frames so they can stop the pager from taking over their gestures; the
     * implementation forwards straight to the pager.
     */
    public interface ViewPagerInterceptListener {
        void requestDisallowIntercept(boolean disallowIntercept);
    }

    /**
     * Eases in as f(x) = 0.5x² + 0.5x: f(0)=0, f(0.5)=0.375, f(1)=1, with the slope rising from
     * 0.5 to 1.5, so the motion starts slow and is fastest at the end.
     */
    private class QuadEaseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            float half = 0.5f * input;
            return input * half + half;
        }
    }

    /**
     * Serves a fixed set of three pages whose frames are inflated on first request and then kept
     * for the window's lifetime.
     */
    public class LockPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The mapping 0 unlock, 1 main, 2 weather must stay in step with instantiateItem and
            // getItemPosition.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Positions are fixed per frame; -1 equals PagerAdapter.POSITION_UNCHANGED, so an
            // unknown object is left where it is rather than removed.
            if (mainFrame == object) {
                return 1;
            } else if (unlockFrame == object) {
                return 0;
            } else if (weatherFrame == object) {
                return 2;
            } else {
                return -1;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;

            // Each frame is created on first request and reused afterwards; a position outside 0
            // to 2 yields null.
            if (0 == position) {
                if (unlockFrame == null) {
                    initUnlockFrame();
                }

                container.addView(unlockFrame);
                view = unlockFrame;
            } else if (1 == position) {
                if (mainFrame == null) {
                    initMainFrame();
                }

                container.addView(mainFrame);
                view = mainFrame;
            } else if (2 == position) {
                if (weatherFrame == null) {
                    initWeatherFrame();
                }

                container.addView(weatherFrame);
                view = weatherFrame;
            } else {
                view = null;
            }

            return view;
        }

        /**
         * Left empty, so pages are never taken out of the container; with setOffscreenPageLimit(2)
         * and three pages the pager keeps all of them alive anyway.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Default verify listener, reinstalled after most flows; on platforms before JELLY_BEAN_MR2 it
     * clears the notification list once the user verifies. Subclasses call super.onVerified()
     * first so that clearing still happens before their own action.
     */
    class LegacyUnlockListener implements UnlockFrame.VerifyListener {
        @Override
        public void onVerified() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                NotificationListManager.getInstance().clearNotifications();
            }
        }
    }

    /**
     * Black layer drawn over the wallpaper in the pager background; its alpha, 51 at rest, is what
     * page scrolling, the notification panel and background switches animate.
     */
    private Drawable coverDrawable;
    /**
     * Lower layer of the pager background; replaced by solid black when the wallpaper manager
     * returns a drawable it reports as invalid.
     */
    private Drawable wallpaperDrawable;
    /**
     * One-shot observer that waits for screen-on to play a deferred background crossfade; kept so
     * a newer switch can replace it and the animation can unregister it.
     */
    private com.tormerio.commons.notificationcenter.NotificationObserver screenOnListener;

    /**
     * Slide-up unlock gesture on the main frame, active only while unlockMode is 1: dragging up
     * moves and fades the main frame, and passing a quarter of the pager height or an upward fling
     * finishes the unlock.
     */
    private class SlideUpUnlockTouchListener implements OnTouchListener {

        public SlideUpUnlockTouchListener() {
        }

        /**
         * Read by finishSlide: set true when the slide passes the completion distance or a fling
         * arrives, false when released short.
         */
        private boolean canSlide = true;
        private float downY;
        private float downX;
        /**
         * True once the finger has moved more than slideThreshold; on release it picks a plain
         * return animation over the hint bounce.
         */
        private boolean dragged = false;
        /**
         * Guards MOVE and release handling so they only act after a DOWN seen by this listener.
         */
        private boolean tracking = false;
        /**
         * 50 dp in pixels, computed on each DOWN and zeroed on release.
         */
        private float slideThreshold;
        private ObjectAnimator slideAnimator;
        /**
         * Built with the window's context when the listener is constructed; a recognised upward
         * fling short-circuits the rest of onTouch.
         */
        private GestureDetector gestureDetector = new GestureDetector(getContext(), new SlideFlingListener());

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Outside slide-up mode the gesture is ignored. Every path returns false, so the
            // touched view and the pager still receive the events.
            if (LockScreenWindow.this.unlockMode != 1) {
                return false;
            } else if (gestureDetector.onTouchEvent(event)) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragged = false;
                    tracking = true;
                    downY = event.getRawY();
                    downX = event.getRawX();

                    slideThreshold = DisplayUtils.dpToPx(getContext(), 50.f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking) {
                        break;
                    }

                    // Raw screen coordinates are used because the touched view moves with
                    // mainFrame; a view-relative Y would shift as the translation changes.
                    int delta = (int) (event.getRawY() - downY);

                    // Only upward drags move the frame. Fading uses a quarter of the pager height:
                    // on a 1600 px pager a 100 px drag gives alpha 1 - 100/400 = 0.75.
                    if (delta < 0) {
                        updateAlpha(Math.abs(delta), pager.getHeight() / 4);
                        mainFrame.setTranslationY(delta);
                    }

                    // Motion in either direction counts toward the dragged flag, though only
                    // upward motion moves the frame.
                    if (Math.abs(delta) > slideThreshold) {
                        dragged = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!tracking) {
                        return false;
                    }

                    tracking = false;

                    // The release decision reads the frame's actual translation, not the last
                    // finger delta, so a drag that went up and then back down is measured where
                    // the frame stopped.
                    float y = mainFrame.getTranslationY();

                    // Math.sqrt(y * y) is |y|: passing a quarter of the pager height, 400 px on a
                    // 1600 px pager, completes the unlock.
                    if (Math.sqrt(y * y) > pager.getHeight() / 4) {
                        canSlide = true;

                        finishSlide();
                    } else {
                        canSlide = false;

                        // Short of completion, a real drag springs back with a 300 ms accelerating
                        // animation, while a tap or tiny drag plays the bounce hint from the
                        // current offset up to -slideThreshold and back to 0, unless the x
                        // position has moved more than 5 px left of the down point.
                        if (Math.abs(y) > slideThreshold) {
                            dragged = true;
                        }

                        if (dragged) {
                            animateTo(0);
                        } else {
                            if (event.getX() - downX > -5) {
                                bounceTo(y, -slideThreshold, 0);
                            }
                        }
                    }

                    // Reset so stale values cannot carry into the next gesture; both are set again
                    // on the next DOWN.
                    slideThreshold = downY = 0;
                    break;
            }

            return false;
        }

        /**
         * Maps a distance to the main frame's alpha linearly, reaching 0 at threshold; distances
         * beyond it are clamped to 0 instead of going negative.
         */
        private void updateAlpha(int delta, int threshold) {
            float alpha = 1 - (float) delta / threshold;

            if (alpha < 0) {
                alpha = 0;
            }

            mainFrame.setAlpha(alpha);
        }

        /**
         * Cancels any running slide animation before starting a new one, so two animators never
         * drive translationY at once. The update listener keeps alpha in step with the animated
         * offset.
         */
        private void animateTo(float... values) {
            if (slideAnimator != null) {
                slideAnimator.cancel();
            }

            slideAnimator = ObjectAnimator.ofFloat(mainFrame, "translationY", values);
            slideAnimator.setInterpolator(new AccelerateInterpolator(2));
            slideAnimator.setDuration(300);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (Float) animation.getAnimatedValue();

                    updateAlpha((int) Math.abs(currentValue), pager.getHeight() / 4);
                }
            });
            slideAnimator.start();
        }

        /**
         * Same as animateTo but with a bounce over 800 ms; used as the hint that the frame can be
         * pushed up.
         */
        @SuppressLint("NewApi")
        private void bounceTo(float... values) {
            if (slideAnimator != null) {
                slideAnimator.cancel();
            }

            slideAnimator = ObjectAnimator.ofFloat(mainFrame, "translationY", values);
            slideAnimator.setInterpolator(new BounceInterpolator());
            slideAnimator.setDuration(800);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (Float) animation.getAnimatedValue();

                    updateAlpha((int) Math.abs(currentValue), pager.getHeight() / 4);
                }
            });
            slideAnimator.start();
        }

        /**
         * Completes or abandons the slide. Without a password it hides the lock through
         * LockScreenController and resets the frame offset; with one it snaps the pager to the
         * unlock page without scrolling, installs the default verify listener and fades the unlock
         * frame from 0 to 1 over 400 ms.
         */
        @SuppressLint("NewApi")
        private void finishSlide() {
            if (!canSlide) {
                mainFrame.resetLockScreenState();

            } else {
                if (!LockScreenSettings.isPasswordEnabled()) {
                    LockScreenController.getInstance().hide();
                    mainFrame.setTranslationY(0);
                } else {
                    pager.setTranslationY(0);
                    mainFrame.setTranslationY(0);
                    pager.moveToPage(0, false);
                    unlockFrame.setLockScreenVerifyListener(new LegacyUnlockListener());

                    mainFrame.setAlpha(1);

                    if (slideAnimator != null) {
                        slideAnimator.cancel();
                    }

                    if (unlockFrame == null) {
                        initUnlockFrame();
                    }

                    unlockFrame.setAlpha(0);
                    slideAnimator = ObjectAnimator.ofFloat(unlockFrame, "alpha", 1);
                    slideAnimator.setInterpolator(new LinearInterpolator());
                    slideAnimator.setDuration(400);
                    slideAnimator.start();
                }
            }
        }

        /**
         * Lets a quick upward flick finish the unlock without reaching the quarter-height
         * distance.
         */
        private class SlideFlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Android reports upward motion as negative velocityY, so the sign is flipped to
                // make upward flings positive.
                float velocity = -velocityY;

                // The threshold is eight times the scaled minimum fling velocity, 400 px/s if that
                // minimum were 50. The position check confirms the gesture ended above where it
                // began.
                if (velocity > LockScreenWindow.this.flingVelocity & e1 != null & e2 != null) {
                    if (e2.getRawY() < e1.getRawY()) {
                        canSlide = true;

                        finishSlide();
                        return true;
                    }
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }
    }

    /**
     * Drag-up panel on one side of the main frame: direction 0 shows the phone icon and calls
     * AppUtils.openMainSettings on completion, any other value shows the camera icon and takes the
     * camera path. The whole pager is lifted, first to a small peek height on touch-down and then
     * with the finger.
     */
    private class SidePanelTouchListener implements OnTouchListener {

        public SidePanelTouchListener(int direction) {
            this.direction = direction;
            gestureDetector = new GestureDetector(com.tormerio.app.framework.AppContextHolder.getContext(), new DismissFlingListener());
        }

        /**
         * downY anchors the total drag; lastY gives the per-event motion in deltaY, whose sign on
         * release tells whether the finger was last moving up.
         */
        private float downY, lastY;
        private float deltaY;
        /**
         * Peek height: 50 dp plus the navigation bar height, set on DOWN and zeroed on release.
         */
        private float slideLimit;
        /**
         * Read by flingDismiss's end listener; false at that point abandons the dismissal and
         * resets the main frame state instead.
         */
        private boolean canDismiss = true;
        private Animator slideAnimator;
        /**
         * Set when the finger lifts while the peek animation is still running; that animation's
         * end listener then bounces the pager back to rest.
         */
        private boolean pendingUnlock = false;
        private GestureDetector gestureDetector;
        private int direction;

        /**
         * Shared by onTouch and the fling listener; holds the last computed dismissal duration in
         * milliseconds, starting at 600.
         */
        private long duration = 600;

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            // A fast upward fling dismisses through the fling listener, and the rest of this
            // event's handling is skipped.
            if (gestureDetector.onTouchEvent(ev)) {
                return false;
            }

            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float y = Math.abs(pager.getTranslationY());

                    // Completes only when the pager is lifted past a quarter of its height and the
                    // finger's last movement was upward. The duration scales with the remaining
                    // distance: on a 1600 px pager lifted 800 px it is (1600 - 800) * 600 / 1600 =
                    // 300 ms.
                    if ((y > pager.getHeight() / 4) && !(deltaY >= 0)) {
                        canDismiss = true;

                        duration = (long) ((pager.getHeight() - y) * 600f / pager.getHeight());

                        // Falls back to 100 ms if the lift exceeded the pager height and made the
                        // value negative.
                        if (duration < 0) {
                            duration = 100;
                        }

                        flingDismiss(duration);
                    } else {
                        canDismiss = false;

                        // Short of completion the pager returns to 0: from above the peek height
                        // with an ease-in lasting translation * 600 / height ms (400 of 1600 px
                        // gives 150 ms); at or below it, either after the peek animation ends
                        // through pendingUnlock, or with a 500 ms bounce.
                        if (y > slideLimit) {
                            decelerateTo((long) (-pager.getTranslationY() * 300f * 2 / pager.getHeight()), 0);
                        } else if (slideAnimator != null && slideAnimator.isRunning()) {
                            pendingUnlock = true;
                        } else {
                            bounceTo(500, 0);
                        }
                    }

                    // Cleared for the next gesture, and the pager may intercept touches again.
                    slideLimit = downY = 0;

                    pager.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Stops the pager from turning this vertical drag into a page swipe.
                    pager.requestDisallowInterceptTouchEvent(true);

                    downY = ev.getRawY();
                    lastY = ev.getRawY();

                    slideLimit = DisplayUtils.dpToPx(getContext(), 50.f) + bottomPadding;

                    // Swaps the bottom icon to match the panel being dragged.
                    bottomIcon.setImageResource(direction == 0 ? R.drawable.main_phone_up : R.drawable.main_camera_up);

                    // Lifts the pager to the peek height straight away, before the finger moves;
                    // at density 3 with a 144 px navigation bar that is 150 + 144 = 294 px.
                    animateTo(-slideLimit);

                    break;
                case MotionEvent.ACTION_MOVE:
                    int delta = (int) (ev.getRawY() - downY);

                    deltaY = ev.getRawY() - lastY;
                    lastY = ev.getRawY();

                    // Past the peek height the pager tracks the finger and the peek animation is
                    // cancelled; within it the pager holds at the peek height unless that
                    // animation is still moving it.
                    if (delta < -slideLimit) {
                        if (slideAnimator != null && slideAnimator.isRunning()) {
                            slideAnimator.cancel();
                        }

                        pager.setTranslationY(delta);
                    } else {
                        if (slideAnimator != null && slideAnimator.isRunning()) {
                            break;
                        }

                        pager.setTranslationY(-slideLimit);
                    }

                    break;
            }

            return false;
        }

        /**
         * Peek animation: a 300 ms decelerating lift. When it ends it either bounces back because
         * the finger already lifted, or resets the main frame state if the pager is back at rest.
         */
        private void animateTo(float... values) {
            if (slideAnimator != null) {
                slideAnimator.cancel();
            }

            slideAnimator = ObjectAnimator.ofFloat(pager, "translationY", values);
            slideAnimator.setInterpolator(new DecelerateInterpolator());
            slideAnimator.setDuration(300);
            slideAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (pendingUnlock) {
                        bounceTo(500, 0);

                        pendingUnlock = false;
                    } else if (pager.getTranslationY() == 0) {
                        mainFrame.resetLockScreenState();
                    }
                }
            });
            slideAnimator.start();
        }

        /**
         * Bounces to the given values over the given duration, replacing any running animation;
         * used to return the pager to 0.
         */
        private void bounceTo(int duration, float... values) {
            if (slideAnimator != null) {
                slideAnimator.cancel();
            }

            slideAnimator = ObjectAnimator.ofFloat(pager, "translationY", values);
            slideAnimator.setInterpolator(new BounceInterpolator());
            slideAnimator.setDuration(duration);
            slideAnimator.start();
        }

        /**
         * Return animation using QuadEaseInterpolator, so it starts slow and is fastest at the
         * end.
         */
        @SuppressLint("NewApi")
        private void decelerateTo(long duration, float... values) {
            if (slideAnimator != null) {
                slideAnimator.cancel();
            }

            slideAnimator = ObjectAnimator.ofFloat(pager, "translationY", values);
            slideAnimator.setInterpolator(new QuadEaseInterpolator());
            slideAnimator.setDuration(duration);
            slideAnimator.start();
        }

        /**
         * Lifts the pager off the top, to minus its height, and acts when that ends. Without a
         * password the lock flag is cleared and the target opens at once; with one the pager snaps
         * back to the unlock page with a 150 ms fade-in and the target opens only after
         * verification, reported as Pattern for type 0 and PIN for type 1.
         */
        private void flingDismiss(long duration) {
            if (slideAnimator != null) {
                slideAnimator.cancel();
            }
            if(direction == 0) {
                slideAnimator = ObjectAnimator.ofFloat(pager, "translationY", -pager.getHeight());
                slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                slideAnimator.setDuration(duration);
                slideAnimator.addListener(new AnimatorListenerAdapter() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!canDismiss) {
                            mainFrame.resetLockScreenState();
                        } else {
                            if (!LockScreenSettings.isPasswordEnabled()) {
                                // The lock flag is cleared first; a result is reported only when
                                // AppUtils.openMainSettings returns true.
                                LockScreenController.getInstance().setFlag(false);

                                if (AppUtils.openMainSettings(getContext())) {
                                    ResultReporter.reportResultForTag(9, "FROM", "NoPassword", true);
                                }
                            } else {
                                // Brings the pager back to rest while invisible and jumps to the
                                // unlock page, then fades it in over 150 ms, so the jump itself is
                                // not seen.
                                pager.setAlpha(0f);
                                pager.setTranslationY(0);
                                pager.moveToPage(0, false);
                                ObjectAnimator animator = ObjectAnimator.ofFloat(pager, "alpha", 1f);
                                animator.setDuration(150);
                                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                animator.start();
                                mainFrame.resetLockScreenState();

                                // Replaces the verify listener so main settings open after
                                // verification; super.onVerified() keeps the default notification
                                // clearing.
                                unlockFrame.setLockScreenVerifyListener(new LegacyUnlockListener() {
                                    @Override
                                    public void onVerified() {
                                        super.onVerified();
                                        if (AppUtils.openMainSettings(getContext())) {
                                            if (LockScreenSettings.getPasswordType() == 0) {
                                                ResultReporter.reportResultForTag(9, "FROM", "Pattern", true);
                                            } else if (LockScreenSettings.getPasswordType() == 1) {
                                                ResultReporter.reportResultForTag(9, "FROM", "PIN", true);
                                            }

                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                slideAnimator.start();
            }else{//camera
                // On this path a negative duration returns without any animation, after the
                // earlier animation has already been cancelled.
                if (duration < 0) {
                    return;
                }

                slideAnimator = ObjectAnimator.ofFloat(pager, "translationY", -pager.getHeight());
                slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                slideAnimator.setDuration(duration);
                slideAnimator.addListener(new AnimatorListenerAdapter() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!canDismiss) {
                            mainFrame.resetLockScreenState();
                        } else {
                            if (!LockScreenSettings.isPasswordEnabled()) {
                                LockScreenController.getInstance().setFlag(false);

                                // The report and the checker start both depend on
                                // AppUtils.hasCameraApp returning true.
                                if (AppUtils.hasCameraApp(getContext())) {
                                    ResultReporter.reportResultForTag(9, "FROM", "NoPassword", true);
                                    // The lock comes back once the camera is no longer on top.
                                    TopActivityChecker.getInstance().startChecking();
                                }
                            } else {
                                pager.setAlpha(0f);
                                pager.setTranslationY(0);
                                pager.moveToPage(0, false);
                                ObjectAnimator animator = ObjectAnimator.ofFloat(pager, "alpha", 1f);
                                animator.setDuration(150);
                                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                animator.start();
                                mainFrame.resetLockScreenState();

                                // Same deferral as the direction 0 branch, with
                                // AppUtils.hasCameraApp in place of opening main settings.
                                unlockFrame.setLockScreenVerifyListener(new LegacyUnlockListener() {
                                    @Override
                                    public void onVerified() {
                                        super.onVerified();
                                        if (AppUtils.hasCameraApp(getContext())) {
                                            if (LockScreenSettings.getPasswordType() == 0) {
                                                ResultReporter.reportResultForTag(9, "FROM", "Pattern", true);
                                            } else if (LockScreenSettings.getPasswordType() == 1) {
                                                ResultReporter.reportResultForTag(9, "FROM", "PIN", true);
                                            }

                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                slideAnimator.start();
            }


        }

        /**
         * Lets a fast upward flick complete the panel from any height. The duration shrinks as
         * speed grows, flingVelocity / velocity * 600: twice the threshold gives 300 ms, and ten
         * times gives 60 ms, which is doubled to 120 because values under 100 are doubled.
         */
        private class DismissFlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                float velocity = -velocityY;

                if (velocity > LockScreenWindow.this.flingVelocity) {
                    canDismiss = true;
                    duration = (long) (LockScreenWindow.this.flingVelocity / velocity * 600f);

                    if (duration < 0) {
                        duration = 100;
                    }

                    if (duration < 100) {
                        duration *= 2;
                    }

                    flingDismiss(duration);

                    return true;
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }
    }

    private final long slideDuration = 600;
    private final long fadeDuration = 300;

    private boolean pendingShow = false;

    /**
     * Frames are created only when the adapter first asks for their page, so most uses check for
     * null.
     */
    private MainFrame mainFrame;
    private UnlockFrame unlockFrame;
    private WeatherFrame weatherFrame;

    /**
     * Padded by the navigation bar height; its image is swapped by the side panel listener.
     */
    private ImageView bottomIcon;
    /**
     * Holds the three frames; its translationY is also lifted by the side panels, and its
     * background carries the wallpaper and cover layers.
     */
    private NoLeftSlideViewPager pager;

    /**
     * Previously selected page, used to detect a return from the unlock page to home; set to -1 on
     * hide so the next selection is not read as such a return.
     */
    private int lastPage = -1;

    private PageSwitcher pageSwitcher;
    /**
     * Shows the previous background beneath the pager during a crossfade; set to transparent once
     * the crossfade finishes.
     */
    private View bgCoverView;
    private WallpaperManager.WallpaperChangeListener lockStateListener;

    /**
     * Last fraction passed to setBackgroundCoverAlpha; while it is 0 the cover alpha follows page
     * scrolling, otherwise scrolling leaves it alone.
     */
    private float coverAlpha = 0;

    /**
     * Navigation bar height in pixels, used as bottom padding and added to the side panel peek
     * height.
     */
    private int bottomPadding = 0;
    /**
     * Unlock gesture setting, read in show(); 1 enables the slide-up unlock and makes page
     * switches jump without scrolling.
     */
    public int unlockMode = 0;

    /**
     * Bound to the constructing thread's looper; runs the delayed action after verification and
     * the end of a background crossfade.
     */
    private Handler handler = new Handler();

    /**
     * Deferred actions that are run through runAfterUnlock, either directly or after verification.
     */
    private Runnable systemSettingsRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.openSystemSettings(getContext());
        }
    };

    private Runnable settingsTabRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.openSettingsTab(getContext());
        }
    };

    private Runnable dataRoamingSettingsRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.openDataRoamingSettings(getContext(),true);
        }
    };
    private WeatherFrame.WeatherSettingListener weatherSettingListener;
    private Runnable weatherSettingsRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.startActivitySafely(getContext(), new Intent(getContext(), WeatherSettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };
    private WindowManager windowManager;

    /**
     * Eight times the platform's scaled minimum fling velocity; both fling listeners require an
     * upward speed above this.
     */
    private final int flingVelocity;
    /**
     * True only between a successful addView in show() and removal in dismissWindow(); also
     * returned by isShown().
     */
    private boolean windowAdded;
    private WindowManager.LayoutParams windowParams;
    private ViewPagerInterceptListener viewPagerInterceptListener;
    private MainFrame.RecentAppListener recentAppListener;
    /**
     * A 1x1 transparent alert window that dismissWindow adds and removes at once after the lock
     * view is gone.
     */
    private View probeView;
    private WindowManager.LayoutParams probeParams;
    /**
     * Created in initMainFrame; couples horizontal swipes in the recent app list to the pager.
     */
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeProgressListener swipeDismissListener;
    private StatusBar statusBar;

    public LockScreenWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 8;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        probeView = new View(context, attrs);

        probeParams = new WindowManager.LayoutParams();
        probeParams.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        probeParams.height = 1;
        probeParams.width = 1;
        probeParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        probeParams.format = PixelFormat.TRANSPARENT;

        windowParams = new WindowManager.LayoutParams();

        // When supportsOverlay() holds, the window is a full-screen TYPE_SYSTEM_ERROR overlay with
        // hidden, sticky-immersive navigation and status bars; otherwise it is a TYPE_SYSTEM_ALERT
        // window sized from the screen.
        if (supportsOverlay()) {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            windowParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            windowParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            windowParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;

            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            int width = DisplayUtils.getScreenWidth(getContext());
            int height = DisplayUtils.getScreenHeight(getContext());

            // Forces portrait dimensions: the shorter side becomes the width and the longer the
            // height, so a 1920x1080 reading gives 1080x1920 however the device was held.
            windowParams.width = (width < height) ? width : height;
            windowParams.height = (width < height) ? height : width;
        }

        windowParams.format = PixelFormat.TRANSPARENT;
        windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Read once here; the bottom padding of the icon, the pager and the frames all come from
        // this value.
        bottomPadding = DisplayUtils.getNavigationBarHeight(getContext());

        windowParams.gravity = Gravity.TOP;
        windowParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Both translucent flags were set in the statement above, so XOR clears exactly those
            // two on JELLY_BEAN_MR2 and earlier, which predate them.
            windowParams.flags ^= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Adds immersive-sticky from KITKAT and the layout-behind-bars flags from JELLY_BEAN, then
        // always hides the status bar.
        int uiVisibility = getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;

        setSystemUiVisibility(uiVisibility);
        bottomIcon = (ImageView) findViewById(R.id.bottom_icon);
        bottomIcon.setPadding(0, 0, 0, bottomPadding);
        bgCoverView = findViewById(R.id.lock_screen_bgcover);
        pager = (NoLeftSlideViewPager) findViewById(R.id.lock_screen_pager);
        // With three pages, an offscreen limit of 2 keeps every page alive, since from any page
        // the other two are within two positions.
        pager.setAdapter(new LockPagerAdapter());
        pager.setOffscreenPageLimit(2);

        // After KITKAT the pager itself is padded for the navigation bar; on KITKAT exactly,
        // initUnlockFrame and initMainFrame pad the frames instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            pager.setPadding(0, 0, 0, bottomPadding);
        }

        pager.requestFocus();
        // On the down action of the back key, returns to home from any other page, recording an
        // event when leaving weather, and restores the main frame. Returning false lets other
        // handlers still see the key.
        pager.setDispatchKeyEventListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (pager.getCurrentItem() == 2) {
                        EventRecorder.recordEvent("Weather_Detail_Back_Clicked", null, "");
                        ItemFactory.createItemWithKey(329, "");
                    }

                    if (pager.getCurrentItem() != 1) {
                        pager.setCurrentItem(1);
                    }

                    mainFrame.restoreState();
                }
                return false;
            }
        });

        pager.setOnPageChangeListener(new LockViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reaching page 0 without a password unlocks at once by clearing the lock flag;
                // with a password it only reports, and the unlock frame then waits for
                // verification.
                if (position == 0) {
                    if (!LockScreenSettings.isPasswordEnabled()) {
                        LockScreenController.getInstance().setFlag(false);

                        ResultReporter.reportResult(2, "None", true);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            NotificationListManager.getInstance().clearNotifications();
                        }
                    } else {
                        ResultReporter.reportResult(3, "", true);
                    }
                } else {
                    // Any other page asks the existing unlock frame to refresh its state.
                    if (unlockFrame != null) {
                        unlockFrame.refreshState();
                    }
                }

                // The weather page runs its animation only while selected. weatherDetailShown
                // marks an opening started from the main frame, which is not recorded as a left
                // slide, and it is cleared here.
                if (2 == position) {
                    if (!mainFrame.weatherDetailShown) {
                        EventRecorder.recordEvent("Weather_Detail_Show", "FROM", "LeftSlide");
                        ItemFactory.createItemWithKey(327, "LeftSlide");
                    } else {
                        mainFrame.weatherDetailShown = false;
                    }
                    if (weatherFrame != null) {
                        weatherFrame.resumeWeatherAnimation();
                    }
                } else {
                    if (weatherFrame != null) {
                        weatherFrame.pauseWeatherAnimation();
                    }
                }

                // Coming back from the unlock page to home reports either a cancel, when
                // unlockFrame.cancelled is set, or a swipe back while a password is on; it then
                // refreshes recent apps and replaces any deferred verify action with a no-op.
                if (position == 1 && lastPage == 0) {
                    if (unlockFrame != null && unlockFrame.cancelled) {
                        ResultReporter.reportResult(21, "Cancel", true);

                        unlockFrame.cancelled = false; // Reset
                    } else {
                        if (LockScreenSettings.isPasswordEnabled()) {
                            ResultReporter.reportResult(21, "Swipe", true);
                        }
                    }

                    if (mainFrame != null) {
                        mainFrame.refreshRecentApps();
                    }

                    unlockFrame.setLockScreenVerifyListener(new UnlockFrame.VerifyListener() {
                        @Override
                        public void onVerified() {
                            // Clears any pending action after returning to the main page
                        }
                    });
                }

                lastPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Without a password page 0 unlocks on arrival, so scrolling toward it changes
                // neither the menu button nor the cover.
                if (position == 0 && !LockScreenSettings.isPasswordEnabled()) { // ignore
                    return;
                }

                // The unlock frame's menu button hides during any scroll away from rest at page 0
                // and fades back in once settled there.
                if (position == 0 && unlockFrame != null) {
                    if (positionOffset != 0) {
                        unlockFrame.hideMenuButton();
                    } else {
                        unlockFrame.fadeInMenuButton();
                    }
                }

                // Cover alpha follows distance from home: (|1 - position - offset| * 0.5 + 0.2) *
                // 255 gives 51 on page 1, 114 halfway to page 0 and 178 on pages 0 or 2. Skipped
                // while a cover fraction is set elsewhere.
                if (coverAlpha == 0) {
                    int alpha = (int) ((Math.abs(1 - position - positionOffset) * 0.5f + 0.2f) * 255);
                    coverDrawable.setAlpha(alpha);
                }

                mainFrame.themeContainer.setAlpha(getThemeAlpha(position, positionOffset));
            }

            // The theme container is fully visible only at home and fades out over the first three
            // quarters of a swipe toward either neighbour: toward page 0 it is (4 * offset - 1) /
            // 3, reaching 0 at offset 0.25; toward page 2 it is 1 - 4 * offset / 3, reaching 0 at
            // offset 0.75. Negative values clamp to 0.
            float getThemeAlpha(int position, float positionOffset) {
                float alpha;
                if (position == 0) {
                    alpha = (4 * positionOffset - 1) / 3;
                } else if (position == 1) {
                    alpha = 1 - 4 * positionOffset / 3;
                } else {
                    alpha = 0;
                }
                if (alpha < 0) {
                    alpha = 0;
                }
                return alpha;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts on the home page.
        pager.setCurrentItem(1);

        pageSwitcher = new PageSwitcher() {
            @Override
            public void switchToPage(int page) {
                if (unlockMode == 1) {
                    pager.moveToPage(page, false);
                } else {
                    pager.setCurrentItem(page);
                }
            }
        };

        // Builds the layered pager background before registering for wallpaper changes.
        updateBackground();
        lockStateListener = new WallpaperManager.WallpaperChangeListener() {
            @Override
            public void onWallpaperChanged(int currentPaperType) {
                // Wallpaper type 3 crossfades from the old background; if the window is showing it
                // plays after a 1 s delay, otherwise it waits for the next screen-on event. Other
                // types just rebuild the background.
                if (3 == currentPaperType) {
                    if (LockScreenWindow.this.isShown()) {
                        switchBackground(false);
                    } else {
                        switchBackground(true);
                    }
                } else {
                    refreshBackground();
                }
            }
        };
        WallpaperManager.getInstance().addWallpaperListener(lockStateListener);

        // Shared with the unlock and main frames so their inner scrolling can block pager swipes.
        viewPagerInterceptListener = new ViewPagerInterceptListener() {
            @Override
            public void requestDisallowIntercept(boolean disallowIntercept) {
                pager.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        };

        // Weather settings open through runAfterUnlock without animating to the unlock page.
        weatherSettingListener = new WeatherFrame.WeatherSettingListener() {
            @Override
            public void onSettingClicked() {
                runAfterUnlock(weatherSettingsRunnable, false);
            }

        };

        // A guide that reports itself not enabled, or any guide when no password is set, opens at
        // once; otherwise the pager goes to the unlock page and the guide opens on verification.
        recentAppListener = new MainFrame.RecentAppListener() {
            @Override
            public void onRecentAppSelected(final BaseGuide guide) {
                if (!guide.isEnabled()) {
                    guide.onOpen();
                } else {
                    if (!LockScreenSettings.isPasswordEnabled()) {
                        guide.onOpen();
                    } else {
                        pager.setCurrentItem(0);

                        unlockFrame.setLockScreenVerifyListener(new UnlockFrame.VerifyListener() {
                            @Override
                            public void onVerified() {
                                guide.onOpen();
                            }
                        });
                    }
                }
            }

            // Without a password this only clears the lock flag; with one it sends the user to the
            // unlock page with the default verify listener and no deferred action.
            @Override
            public void onRecentAppEvent(NoOpGuide guide) {
                if (!LockScreenSettings.isPasswordEnabled()) {
                    LockScreenController.getInstance().setFlag(false);
                } else {
                    pager.setCurrentItem(0);

                    if (mainFrame != null) {
                        mainFrame.resetLockScreenState();
                    }

                    if (unlockFrame != null) {
                        unlockFrame.setLockScreenVerifyListener(new LegacyUnlockListener());
                    }
                }
            }
        };
        // Inflated without attaching, then added as the last child so it draws above the pager and
        // the other children.
        statusBar = (StatusBar) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_status_bar, this, false);

        addView(statusBar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The four events are observed only while attached; onDetachedFromWindow removes this
        // observer from all of them in one call.
        com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("EVENT_GOTO_SYSTEM_SETTINGS", this);
        com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("EVENT_GOTO_LOCKER_SETTINGS", this);
        com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("EVENT_GOTO_SYSTEM_MOBILE_DATA_SETTINGS", this);
        com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("EVENT_START_QUICK_APP", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        com.tormerio.commons.notificationcenter.NotificationCenter.removeObserver(this);
    }

    @Override
    public void onReceive(String eventID, com.tormerio.commons.utils.EventBundle params) {
        // Each settings event runs its opener through runAfterUnlock with the page move animated.
        switch (eventID) {
            case "EVENT_GOTO_LOCKER_SETTINGS":
                runAfterUnlock(settingsTabRunnable, true);
                break;
            case "EVENT_GOTO_SYSTEM_SETTINGS":
                runAfterUnlock(systemSettingsRunnable, true);
                break;
            case "EVENT_GOTO_SYSTEM_MOBILE_DATA_SETTINGS":
                runAfterUnlock(dataRoamingSettingsRunnable, true);
                break;
            case "EVENT_START_QUICK_APP":
                // The package comes from the QUICK_APP_PACKAGE_NAME parameter; the launch intent
                // is resolved once here and reused by the deferred verify callback.
                final Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(params.getString("QUICK_APP_PACKAGE_NAME"));

                // Without a password the app launches now and the outcome is recorded as FROM
                // NoPassword with Result Success or Fail; the lock flag is cleared whatever the
                // launch result.
                if (!LockScreenSettings.isPasswordEnabled()) {
                    boolean isSuccess = PackageUtils.launchApp(getContext(), intent);

                    if (isSuccess) {
                        List<String> strings = new ArrayList<>();
                        strings.add("FROM");
                        strings.add("NoPassword");
                        strings.add("Result");
                        strings.add("Success");

                        EventRecorder.recordEventList("Toggle_App_Shortcut_Clicked", strings);
                        ItemFactory.createItemWithList(104, strings);
                    } else {
                        List<String> strings = new ArrayList<>();
                        strings.add("FROM");
                        strings.add("NoPassword");
                        strings.add("Result");
                        strings.add("Fail");

                        EventRecorder.recordEventList("Toggle_App_Shortcut_Clicked", strings);
                        ItemFactory.createItemWithList(104, strings);
                    }

                    LockScreenController.getInstance().setFlag(false);
                } else {
                    // With a password the launch waits for verification; the record uses Pattern
                    // for type 0 and PIN for every other type.
                    pager.setCurrentItem(0);

                    if (mainFrame != null) {
                        mainFrame.resetLockScreenState();
                    }

                    if (unlockFrame != null) {
                        unlockFrame.setLockScreenVerifyListener(new LegacyUnlockListener() {
                            @Override
                            public void onVerified() {
                                super.onVerified();

                                List<String> strings = new ArrayList<>();
                                strings.add("FROM");

                                if (LockScreenSettings.getPasswordType() == 0) {
                                    strings.add("Pattern");
                                } else {
                                    strings.add("PIN");
                                }

                                strings.add("Result");

                                if (PackageUtils.launchApp(getContext(), intent)) {
                                    strings.add("Success");

                                    EventRecorder.recordEventList("Toggle_App_Shortcut_Clicked", strings);
                                    ItemFactory.createItemWithList(104, strings);
                                } else {
                                    strings.add("Fail");

                                    EventRecorder.recordEventList("Toggle_App_Shortcut_Clicked", strings);
                                    ItemFactory.createItemWithList(104, strings);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Runs an action once the lock is gone. Without a password it runs first and the lock flag is
     * cleared after. With one the pager moves to page 0 and the action is posted 100 ms after
     * verification; if the unlock frame does not exist yet, only the page move happens. Any later
     * call that sets another verify listener drops a pending action.
     */
    private void runAfterUnlock(final Runnable runnable, boolean animated) {
        if (!LockScreenSettings.isPasswordEnabled()) {
            runnable.run();

            LockScreenController.getInstance().setFlag(false);
        } else {

            pager.moveToPage(0, animated);

            if (unlockFrame != null) {
                unlockFrame.setLockScreenVerifyListener(new UnlockFrame.VerifyListener() {
                    @Override
                    public void onVerified() {
                        handler.postDelayed(runnable, 100);
                    }
                });
            }
        }
    }

    /**
     * Forwards to the pager, the same thing the ViewPagerInterceptListener given to the frames
     * does.
     */
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        pager.requestDisallowInterceptTouchEvent(disallow);
    }


    /**
     * Rebuilds the two-layer background: wallpaper, or black, under a black cover at alpha 51,
     * which is 0.2 * 255 and the value setBackgroundCoverAlpha(0) produces. New drawables are made
     * each time, so a view still holding the old background keeps it, which the crossfade relies
     * on.
     */
    private void updateBackground() {
        coverDrawable = new ColorDrawable(Color.BLACK);
        wallpaperDrawable = WallpaperManager.getInstance().getLockWallpaperDrawable();

        if (!WallpaperManager.isDrawableValid(wallpaperDrawable)) {
            wallpaperDrawable = new ColorDrawable(Color.BLACK);
        }

        coverDrawable.setAlpha(51);

        Drawable[] drawables = new Drawable[2];
        drawables[0] = wallpaperDrawable;
        drawables[1] = coverDrawable;

        LayerDrawable ld = new LayerDrawable(drawables);

        pager.setBackgroundDrawable(ld);
    }

    private void refreshBackground() {
        updateBackground();

        // When the notification panel is showing, the fresh cover is animated up to match it.
        if (NotificationController.getInstance().isShowing()) {
            animateCoverIn();
        }
    }

    /**
     * Maps a fraction to cover alpha between 51 and 178 as (fraction * 0.5 + 0.2) * 255, so 0.5
     * gives 114. Storing a non-zero fraction stops page scrolling from changing the cover.
     */
    public void setBackgroundCoverAlpha(float fraction) {
        coverAlpha = fraction;

        coverDrawable.setAlpha((int) ((fraction * 0.5f + 0.2f) * 255));
    }

    private void switchBackground(boolean screenOn) {
        com.tormerio.commons.utils.Logger.error("change old bg == " + pager.getBackground());
        // The current background moves to the view underneath before a new one is built; the new
        // one starts at alpha 0, so only the old one shows until the animation runs.
        bgCoverView.setBackgroundDrawable(pager.getBackground());

        updateBackground();

        // setAlpha on a LayerDrawable reaches every layer, so wallpaper and cover both start
        // transparent.
        pager.getBackground().setAlpha(0);

        com.tormerio.commons.utils.Logger.error("change new bg == " + pager.getBackground());

        if (screenOn) {
            // Any earlier pending screen-on observer is removed so only the latest switch plays.
            if (screenOnListener != null) {
                com.tormerio.commons.notificationcenter.NotificationCenter.removeObserver(screenOnListener);
            }

            screenOnListener = new com.tormerio.commons.notificationcenter.NotificationObserver() {
                @Override
                public void onReceive(String eventName, com.tormerio.commons.utils.EventBundle eventParams) {
                    if (TextUtils.equals("ACTION_SCREEN_ON", eventName)) {
                        playBackgroundAnimation(true);
                    }
                }
            };

            com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("ACTION_SCREEN_ON", screenOnListener);
        } else {
            playBackgroundAnimation(screenOn);
        }
    }

    /**
     * After a 1 s delay and over 1.5 s, fades the old background from 255 to 0 while the new one
     * comes in: with the notification panel showing only the cover moves, from 0.2 to 0.7 opacity;
     * otherwise the cover goes to 51 and the wallpaper to 255.
     */
    private void playBackgroundAnimation(boolean screenOn) {
        com.tormerio.commons.utils.Logger.error("change Animation");

        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) ((Float) animation.getAnimatedValue() * 255);
                com.tormerio.commons.utils.Logger.error("change Animation alpha == " + alpha);
                bgCoverView.getBackground().setAlpha(255 - alpha);

                if (NotificationController.getInstance().isShowing()) {
                    setBackgroundCoverAlpha((Float) animation.getAnimatedValue());
                } else {
                    coverDrawable.setAlpha((int) ((Float) animation.getAnimatedValue() * 51));
                    wallpaperDrawable.setAlpha(alpha);
                }
            }
        });
        va.setStartDelay(1000);
        va.setDuration(1500);
        va.start();

        // At 2500 ms, the delay plus the duration, the old background is dropped; if the panel was
        // showing, the wallpaper layer never animated and is made fully opaque here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bgCoverView.setBackgroundColor(Color.TRANSPARENT);

                if (NotificationController.getInstance().isShowing()) {
                    wallpaperDrawable.setAlpha(255);
                }
            }
        }, 2500);

        // The screen-on observer is one-shot and is unregistered once it has triggered.
        if (screenOn) {
            com.tormerio.commons.notificationcenter.NotificationCenter.removeObserver(screenOnListener);
        }
    }

    /**
     * Fades the cover from 51 to 178 over 500 ms through setBackgroundCoverAlpha, which also takes
     * the cover away from page scrolling until a fraction of 0 is set again.
     */
    public void animateCoverIn() {
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundCoverAlpha((Float) animation.getAnimatedValue());
            }
        });
        va.setDuration(500);
        va.start();
    }

    /**
     * Reverse of animateCoverIn, ending at fraction 0 so page scrolling drives the cover again.
     */
    public void animateCoverOut() {
        ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundCoverAlpha((Float) animation.getAnimatedValue());
            }
        });
        va.setDuration(500);
        va.start();
    }

    /**
     * Adds the window once, only with overlay permission and the locker enabled; a failed addView
     * is logged and windowAdded stays false. The rest runs on every call, added or not: wallpaper
     * rescheduling, the manager callback, a reset to home and a fresh read of the unlock mode for
     * the pager and main frame.
     */
    public void show() {
        if (!windowAdded && AppUtils.hasPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) && LockScreenSettings.shouldShowLocker()) {
            try {
                windowManager.addView(this, windowParams);
                windowAdded = true;

                AppListManager.getInstance().loadNotifyFromPref();
                ChargingManager.getInstance().show();

                com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("NOTIFICATION_REFRESH_REQUEST");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DailyWallpaperReceiver.checkAndRescheduleWallpaper();
        LockScreenManager.getInstance().onLockScreenShown();

        resetToHome();

        unlockMode = LockScreenSettings.getUnlockMotionValue();

        pager.setSlideUpUnlock(unlockMode == 1);

        if (mainFrame != null) {
            mainFrame.setUnlockMode(unlockMode);
        }

        // Reports when the system lock was turned off within the last 5000 ms; a stored time of 0
        // means no time was recorded.
        long time = LockScreenSettings.getSystemLockerOffTime();

        if (time != 0 && System.currentTimeMillis() - time <= 5000) {
            ResultReporter.reportResult(518, "", true);
        }
    }

    /**
     * Does nothing unless the window is added. Counts the unlock, requires the password again next
     * time, and clears lastPage so the next selection is not read as a return from the unlock
     * page.
     */
    public void hide(boolean animate) {
        if (!windowAdded) {
            return;
        }

        LockScreenSettings.incrementUnlockedTimes();
        LockScreenSettings.setPasswordNeeded(true);
        ChargingManager.getInstance().dismiss();

        lastPage = -1;

        // When a side panel has lifted the pager, the window is removed at once without the exit
        // animation.
        if (pager.getTranslationY() != 0) {
            dismissWindow();

            return;
        }

        // With animate false, the window_dismiss animation plays on the pager and status bar, held
        // at its last frame, and removal happens when it ends; with animate true removal is
        // immediate.
        if (!animate) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.window_dismiss);

            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    dismissWindow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            pager.startAnimation(anim);
            statusBar.startAnimation(anim);
        } else {
            dismissWindow();
        }
    }

    /**
     * Removes the window and resets state; windowAdded becomes false even if removeView threw. The
     * steps after the removal block run on every call, whether the window was added or not:
     * default verify listener, notice refresh, torch off, the hide notification, a reset to home
     * and the keyguard dismissal activity.
     */
    private void dismissWindow() {
        if (windowAdded) {
            try {
                windowManager.removeView(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            windowAdded = false;

            // The probe window is added and removed under the same permission and setting checks
            // as show(); failures are only logged.
            try {
                if (AppUtils.hasPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) && LockScreenSettings.shouldShowLocker()) {
                    windowManager.addView(probeView, probeParams);
                    windowManager.removeView(probeView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        unlockFrame.setLockScreenVerifyListener(new LegacyUnlockListener());
        unlockFrame.refreshNotice();

        // The torch check and turn-off run off the UI thread; an update event is posted
        // asynchronously only when the torch was on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (com.tormerio.camera.CameraManager.getInstance().isTorchOn()) {
                        com.tormerio.camera.CameraManager.getInstance().turnOffTorch();
                        com.tormerio.commons.notificationcenter.NotificationCenter.postNotificationAsync("EVENT_UPDATE_CAMERA");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("notification_event_hide_lock_screen");

        resetToHome();

        DismissKeyguardActivity.launchDismissKeyguard(getContext());
    }

    /**
     * Overrides View.isShown to mean the window is added to the WindowManager; the wallpaper
     * listener uses this to choose an immediate or a screen-on crossfade.
     */
    public boolean isShown() {
        return windowAdded;
    }

    /**
     * updateViewLayout needs an added view, so brightness changes received while hidden are
     * dropped rather than stored in the params.
     */
    @Override
    public void onBrightnessChanged(float brightnessRatio) {
        if (windowAdded) {
            windowParams.screenBrightness = brightnessRatio;

            windowManager.updateViewLayout(this, windowParams);
        }
    }

    /**
     * Smoothly returns to page 1, drops any side-panel lift and resets both existing frames,
     * leaving the default verify listener in place of any deferred action.
     */
    public void resetToHome() {
        setCurrentPage(1, true);

        if (pager.getTranslationY() != 0) {
            pager.setTranslationY(0);
        }

        if (mainFrame != null) {
            mainFrame.resetLockScreenState();
        }

        if (unlockFrame != null) {
            unlockFrame.refreshState();
            unlockFrame.setLockScreenVerifyListener(new LegacyUnlockListener());
        }
    }

    /**
     * Inflated without a parent because the adapter adds it to the pager; wired with the
     * pager-intercept listener, the default verify listener and the page switcher.
     */
    @SuppressLint("InflateParams")
    private void initUnlockFrame() {
        unlockFrame = (UnlockFrame) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_unlock_frame, null);
        unlockFrame.setViewPagerRequestDisallowInterceptTouchEventListener(viewPagerInterceptListener);
        unlockFrame.setLockScreenVerifyListener(new LegacyUnlockListener());
        unlockFrame.setLockScreenPagerListener(pageSwitcher);

        // On KITKAT exactly the frame pads itself for the navigation bar, because the pager is
        // only padded on later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            unlockFrame.setPadding(0, 0, 0, bottomPadding);
            com.tormerio.commons.utils.Logger.info("Layout bottom == " + bottomPadding + "  mf == " + unlockFrame.getPaddingBottom());
        }
    }

    /**
     * Wires the slide-up listener, both side panel listeners (1 on the right, 0 on the left) and
     * the recent app listener. The unlock mode here may predate show(); show() passes the current
     * value again once the frame exists.
     */
    @SuppressLint("InflateParams")
    private void initMainFrame() {
        mainFrame = (MainFrame) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_main_frame, null);
        mainFrame.setSlidingUpUnlockTouchListener(new SlideUpUnlockTouchListener());
        mainFrame.setLockScreenWindow(this);
        mainFrame.setRightSlidingUpTouchListener(new SidePanelTouchListener(1));
        mainFrame.setLeftSlidingUpTouchListener(new SidePanelTouchListener(0));
        mainFrame.setViewPagerRequestDisallowInterceptTouchEventListener(viewPagerInterceptListener);
        mainFrame.setOnRecentAppListener(recentAppListener);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            mainFrame.setPadding(0, 0, 0, bottomPadding);
            com.tormerio.commons.utils.Logger.info("Layout bottom == " + bottomPadding + "  mf == " + mainFrame.getPaddingBottom());
        }

        mainFrame.setUnlockMode(unlockMode);

        // onSwiping scrolls the pager with the list swipe, clamped so it never goes below 0.
        // onSwipeOpen opens the swiped recent app after verification. onSwipeEnd restores scroll
        // and touch state.
        swipeDismissListener = new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeProgressListener() {
            @Override
            public void onSwiping(float offset) {
                float f = offset < 0 ? 0 : offset;

                pager.scrollTo((int) -f, 0);
            }

            @Override
            public void onSwipeOpen(final int position) {
                pager.moveToPage(0, true);

                unlockFrame.setLockScreenVerifyListener(new LegacyUnlockListener() {
                    @Override
                    public void onVerified() {
                        super.onVerified();

                        // The position is checked against the item count and for a null item
                        // before the app is opened.
                        if (position >= 0 && position < mainFrame.recentAppsView.getItemCount() && mainFrame.recentAppsView.getItem(position) != null) {
                            mainFrame.recentAppsView.getItem(position).onOpen();
                        }
                    }
                });
            }

            @Override
            public void onSwipeEnd() {
                pager.restoreScroll();

                pager.resetTouchState();
            }
        };

        mainFrame.recentAppsView.listView.setSwipeProgressListener(swipeDismissListener);
    }

    /**
     * Inflated without a parent for the adapter and given the settings listener, which opens
     * weather settings through runAfterUnlock.
     */
    @SuppressLint("InflateParams")
    private void initWeatherFrame() {
        weatherFrame = (WeatherFrame) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_weather_frame, null);
        weatherFrame.setLockScreenWindow(this);
        weatherFrame.setOnWeatherSettingClickedListener(weatherSettingListener);
    }

    /**
     * This and the following weather delegates do nothing until the weather page has been
     * instantiated.
     */
    public void refreshStaleWeather() {
        if (weatherFrame != null) {
            weatherFrame.refreshAllStale();
        }
    }

    public void pauseWeatherAnimation() {
        if (weatherFrame != null) {
            weatherFrame.pauseWeatherAnimation();
        }
    }

    public void refreshWeatherDetailPages() {
        if (weatherFrame != null) {
            weatherFrame.refreshDetailPages();
        }
    }

    public void loadWeatherCities() {
        if (weatherFrame != null) {
            weatherFrame.loadCities();
        }
    }

    /**
     * Same steps as the back key handler, with a null check on mainFrame before restoring it.
     */
    public void backToHomePage() {
        if (pager.getCurrentItem() == 2) {
            EventRecorder.recordEvent("Weather_Detail_Back_Clicked", null, "");

            ItemFactory.createItemWithKey(329, "");
        }

        if (pager.getCurrentItem() != 1) {
            pager.setCurrentItem(1);
        }

        if (mainFrame != null) {
            mainFrame.restoreState();
        }
    }

    public void setCurrentPage(int page, boolean smooth) {
        pager.moveToPage(page, smooth);
    }

    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    /**
     * True from LOLLIPOP on, and on KITKAT or JELLY_BEAN_MR2 only when the matching AppUtils
     * device flag is set. Being static, it can be checked before any window exists.
     */
    public static boolean supportsOverlay() {
        int version = Build.VERSION.SDK_INT;

        return version >= Build.VERSION_CODES.LOLLIPOP || (version == Build.VERSION_CODES.KITKAT && AppUtils.isHuawei) || (version == Build.VERSION_CODES.JELLY_BEAN_MR2 && AppUtils.isHtc);
    }
}
