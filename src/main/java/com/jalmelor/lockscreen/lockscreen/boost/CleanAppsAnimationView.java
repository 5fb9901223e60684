/*
 * Plays a scripted cleaning sequence, started by the button or by an EVENT_CLEAN_APP_OPEN
 * notification received while attached. It tells GuideManager to start the boost, reveals a
 * coloured background, runs one timed AnimatorSet over the fixed icons and texts, flies up to five
 * app icons along spiral paths, blinks four stars and then posts EVENT_CLEAN_APP_DISMISS. Every
 * child is looked up in onFinishInflate, so the layout must hold each referenced id before any
 * animation runs. All timing counts from the moment startCleanAnimation is called, using start
 * delays inside the set and main-looper handler posts.
 */
package com.jalmelor.lockscreen.lockscreen.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.guide.GuideManager;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

import java.util.List;
import java.util.Random;

public class CleanAppsAnimationView extends RelativeLayout implements com.tormerio.commons.notificationcenter.NotificationObserver {

    private ImageView batteryIcon;
    private ImageView ringIcon;
    private ImageView fanIcon;
    private ImageView successIcon;
    private ImageView blinkView;
    private ImageView stripeView;
    private View revealView;
    private View revealDarkView;
    private TextView cleaningText;
    private TextView successText;
    private ImageView[] appIcons;
    private ImageView[] starViews;
    private Button cleanButton;
    /**
     * Bound to the main looper so the delayed runnables posted in startCleanAnimation touch views
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CleanAppsAnimationView(Context context) {
        this(context, null);
    }

    public CleanAppsAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanAppsAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        batteryIcon = (ImageView) findViewById(R.id.iv_main_icon_battery);
        ringIcon = (ImageView) findViewById(R.id.iv_main_icon_ring);
        fanIcon = (ImageView) findViewById(R.id.iv_main_icon_fan);
        successIcon = (ImageView) findViewById(R.id.iv_main_icon_success);

        cleanButton = (Button) findViewById(R.id.btn_clean);
        revealView = findViewById(R.id.view_reveal);
        revealDarkView = findViewById(R.id.view_reveal_dark);
        stripeView = (ImageView) findViewById(R.id.iv_stripe);
        appIcons = new ImageView[] {
                (ImageView) findViewById(R.id.iv_icon1),
                (ImageView) findViewById(R.id.iv_icon2),
                (ImageView) findViewById(R.id.iv_icon3),
                (ImageView) findViewById(R.id.iv_icon4),
                (ImageView) findViewById(R.id.iv_icon5) };
        starViews = new ImageView[] {
                (ImageView) findViewById(R.id.iv_star1),
                (ImageView) findViewById(R.id.iv_star2),
                (ImageView) findViewById(R.id.iv_star3),
                (ImageView) findViewById(R.id.iv_star4) };
        cleaningText = (TextView) findViewById(R.id.tv_cleaning_apps);
        successText = (TextView) findViewById(R.id.tv_success);
        blinkView = (ImageView) findViewById(R.id.iv_blink);

        // The minutes figure is drawn at random once per inflation.
        int batteryMinutes = getExtendedBatteryLife();
        String successTextValue = getContext().getString(R.string.clean_app_battery_save, batteryMinutes);
        successText.setText(successTextValue);

        // Only the first five boost items get icons because there are five icon slots; with fewer
        // items the remaining slots keep whatever the layout gave them.
        List<BoostItem> boostItems = GuideManager.getInstance().getBoostItems();
        for (int i = 0; i < boostItems.size() && i < 5; i++) {
            BoostItem boostItem = boostItems.get(i);
            appIcons[i].setImageDrawable(boostItem.getDrawable2());
        }

        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startCleanAnimation();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is registered only while attached, and onDetachedFromWindow removes it, so
        // a detached view does not start the sequence.
        com.tormerio.commons.notificationcenter.NotificationCenter.addObserver("EVENT_CLEAN_APP_OPEN", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        com.tormerio.commons.notificationcenter.NotificationCenter.removeObserver(this);
    }

    /**
     * Only EVENT_CLEAN_APP_OPEN is acted on; any other name falls through with no effect.
     */
    @Override
    public void onReceive(String s, com.tormerio.commons.utils.EventBundle data) {
        switch (s) {
            case "EVENT_CLEAN_APP_OPEN":
                startCleanAnimation();
                break;
        }
    }

    private void startCleanAnimation() {
        GuideManager.getInstance().startBoost();
        startRevealAnimation();
        startIconAnimations();
        // Icons leave 80 ms apart from 320 ms on, so i = 0..4 start at 320, 400, 480, 560 and 640
        // ms.
        for (int i = 0; i < appIcons.length; i++) {
            final int finalI = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateAppIcon(finalI);
                }
            }, 320 + i * 2 * 40);
        }
        // Stars blink at 3240, 3320, 3400 and 3480 ms, just after the success icon begins at 3200
        // ms.
        for (int i = 0; i < starViews.length; i++) {
            final int finalI = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateStar(finalI);
                }
            }, 3240 + i * 2 * 40);
        }

        // At 4600 ms the set has ended (its last animators stop at 3680 ms), the last star has
        // finished (3480 + 720 = 4200 ms) and the last icon has landed (640 + 2480 = 3120 ms).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("EVENT_CLEAN_APP_DISMISS");
            }
        }, 4600);
    }

    /**
     * Circular reveal needs Lollipop or later; older devices get a 400 ms alpha fade of the same
     * view instead.
     */
    private void startRevealAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal grows from a point 37 dp in from the left edge at the vertical middle,
            // out to a radius of the larger of width and height.
            int cx = revealView.getLeft() + DisplayUtils.dpToPx(getContext(), 37);
            int cy = (revealView.getTop() + revealView.getBottom()) / 2;
            int radius = Math.max(revealView.getWidth(), revealView.getHeight());

            Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, radius);

            revealView.setVisibility(View.VISIBLE);
            anim.setDuration(400);
            anim.start();
        } else {
            revealView.setAlpha(0);
            revealView.setVisibility(View.VISIBLE);
            ObjectAnimator revealAnim = ObjectAnimator.ofFloat(revealView, View.ALPHA, 0, 1);
            revealAnim.setDuration(400);
            revealAnim.start();
        }
    }

    private void startIconAnimations() {
        // These starting values matter because most animators in the set give only an end value
        // and so start from the current value. The ring and success icon grow from scale 0, and
        // the dark reveal and stripe slide in from one own width to the left.
        ringIcon.setAlpha(0f);
        ringIcon.setVisibility(View.VISIBLE);
        ringIcon.setScaleX(0);
        ringIcon.setScaleY(0);

        fanIcon.setAlpha(0f);
        fanIcon.setVisibility(View.VISIBLE);

        successIcon.setAlpha(0f);
        successIcon.setVisibility(View.VISIBLE);
        successIcon.setScaleX(0);
        successIcon.setScaleY(0);

        successText.setScaleX(0.7f);
        successText.setScaleY(0.7f);

        revealDarkView.setTranslationX(-revealDarkView.getWidth());
        revealDarkView.setVisibility(View.VISIBLE);
        stripeView.setTranslationX(-stripeView.getWidth());
        stripeView.setVisibility(View.VISIBLE);

        // The blink starts half its width past the left edge and later travels to the screen
        // width.
        blinkView.setTranslationX(-blinkView.getWidth() / 2);

        // Hide on button click: 0-200
        ObjectAnimator cleanButtonFade = ObjectAnimator.ofFloat(cleanButton, View.ALPHA, 0);
        cleanButtonFade.setDuration(200);
        cleanButtonFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE after the fade, so the button no longer takes clicks or layout space.
                cleanButton.setVisibility(View.GONE);
            }
        });

        // Fade out battery icon: 0-680
        ObjectAnimator batteryFadeX = ObjectAnimator.ofFloat(batteryIcon, View.SCALE_X, 0);
        // AnticipateInterpolator dips below zero first, so the battery swells briefly before
        // collapsing.
        batteryFadeX.setInterpolator(new AnticipateInterpolator(2));
        batteryFadeX.setDuration(600);
        ObjectAnimator batteryFadeY = ObjectAnimator.ofFloat(batteryIcon, View.SCALE_Y, 0);
        batteryFadeY.setInterpolator(new AnticipateInterpolator(2));
        batteryFadeY.setDuration(600);
        ObjectAnimator batteryHide = ObjectAnimator.ofFloat(batteryIcon, View.ALPHA, 0);
        batteryHide.setDuration(200);
        // The alpha drop at 480 to 680 ms overlaps the end of the 600 ms shrink.
        batteryHide.setStartDelay(480);

        // Fade in clean ring: 0-360
        ObjectAnimator ringFadeX = ObjectAnimator.ofFloat(ringIcon, View.SCALE_X, 1);
        // Overshoot with tension 3 scales the ring past 1 before it settles back to 1.
        ringFadeX.setInterpolator(new OvershootInterpolator(3));
        ringFadeX.setDuration(360);
        ObjectAnimator ringFadeY = ObjectAnimator.ofFloat(ringIcon, View.SCALE_Y, 1);
        ringFadeY.setInterpolator(new OvershootInterpolator(3));
        ringFadeY.setDuration(360);
        ObjectAnimator ringShow = ObjectAnimator.ofFloat(ringIcon, View.ALPHA, 1);
        ringShow.setDuration(200);

        // Fade in fan: 440-760
        ObjectAnimator fanFadeX = ObjectAnimator.ofFloat(fanIcon, View.SCALE_X, 1, 1.3f, 1);
        fanFadeX.setDuration(320);
        fanFadeX.setStartDelay(440);
        ObjectAnimator fanFadeY = ObjectAnimator.ofFloat(fanIcon, View.SCALE_Y, 1, 1.3f, 1);
        fanFadeY.setDuration(320);
        fanFadeY.setStartDelay(440);
        ObjectAnimator fanShow = ObjectAnimator.ofFloat(fanIcon, View.ALPHA, 0, 1);
        fanShow.setDuration(200);
        fanShow.setStartDelay(440);

        // Fade out fan: 3160-3360
        ObjectAnimator fanFadeOutX = ObjectAnimator.ofFloat(fanIcon, View.SCALE_X, 0);
        fanFadeOutX.setDuration(200);
        fanFadeOutX.setStartDelay(3160);
        ObjectAnimator fanFadeOutY = ObjectAnimator.ofFloat(fanIcon, View.SCALE_Y, 0);
        fanFadeOutY.setDuration(200);
        fanFadeOutY.setStartDelay(3160);
        ObjectAnimator fanFade = ObjectAnimator.ofFloat(fanIcon, View.ALPHA, 0);
        fanFade.setDuration(200);
        fanFade.setStartDelay(3160);

        // Lets add some action to Fan
        RotateAnimation rotateAnimation = new RotateAnimation(0, 860f, 1, 0.5f, 1, 0.5f);
        rotateAnimation.setDuration(1240);
        rotateAnimation.setInterpolator(new AccelerateInterpolator(5));
        // fillAfter keeps the final angle drawn once the spin ends.
        rotateAnimation.setFillAfter(true);
        fanIcon.startAnimation(rotateAnimation);

        // Keep spinning with a slowing rotation once the first one ends
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The slower second spin starts when the first ends at 1240 ms and runs 3400 ms,
                // until about 4640 ms, past the fan's fade-out at 3360 ms.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 1960f, 1, 0.5f, 1, 0.5f);
                rotateAnimation.setDuration(3400);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator(5));
                fanIcon.startAnimation(rotateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Fade in success circle: 3200-3680
        ObjectAnimator successFadeX = ObjectAnimator.ofFloat(successIcon, View.SCALE_X, 1, 1.3f, 1);
        successFadeX.setDuration(480);
        successFadeX.setStartDelay(3200);
        successFadeX.setInterpolator(new OvershootInterpolator(2));
        ObjectAnimator successFadeY = ObjectAnimator.ofFloat(successIcon, View.SCALE_Y, 1, 1.3f, 1);
        successFadeY.setDuration(480);
        successFadeY.setStartDelay(3200);
        successFadeY.setInterpolator(new OvershootInterpolator(2));
        ObjectAnimator successShow = ObjectAnimator.ofFloat(successIcon, View.ALPHA, 0, 1);
        successShow.setDuration(160);
        successShow.setStartDelay(3200);

        // Change reveal color: 1000-3000
        ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        // With three colours the ArgbEvaluator blends red to orange over 1000 to 2000 ms and
        // orange to green over 2000 to 3000 ms.
        ValueAnimator revealBgAnimator = ValueAnimator.ofObject(colorEvaluator, getResources().getColor(R.color.clean_app_red),
                getResources().getColor(R.color.clean_app_orange), getResources().getColor(R.color.clean_app_green));
        revealBgAnimator.setStartDelay(1000);
        revealBgAnimator.setDuration(2000);
        revealBgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame's boxed Integer colour is applied as the reveal's background.
                revealView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        ArgbEvaluator darkColorEvaluator = new ArgbEvaluator();
        ValueAnimator revealDarkAnimator = ValueAnimator.ofObject(darkColorEvaluator, getResources().getColor(R.color.clean_app_red_dark),
                getResources().getColor(R.color.clean_app_orange_dark), getResources().getColor(R.color.clean_app_green_dark));
        revealDarkAnimator.setStartDelay(1000);
        revealDarkAnimator.setDuration(2000);
        revealDarkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                revealDarkView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });

        // Move reveal: 560-2960
        ObjectAnimator revealAnimator = ObjectAnimator.ofFloat(revealDarkView, View.TRANSLATION_X, 0);
        revealAnimator.setStartDelay(560);
        revealAnimator.setDuration(2400);

        // Move stipe: 560-2960
        ObjectAnimator stripeAnimator = ObjectAnimator.ofFloat(stripeView, View.TRANSLATION_X, 0);
        stripeAnimator.setStartDelay(560);
        stripeAnimator.setDuration(2400);

        // Hide dark reveal: 2960-3080
        ObjectAnimator revealFadeAnimator = ObjectAnimator.ofFloat(revealDarkView, View.ALPHA, 0);
        revealFadeAnimator.setStartDelay(2960);
        revealFadeAnimator.setDuration(120);

        // Hide stripe: 2960-3160
        ObjectAnimator stripeFadeAnimator = ObjectAnimator.ofFloat(stripeView, View.ALPHA, 0);
        stripeFadeAnimator.setStartDelay(2960);
        stripeFadeAnimator.setDuration(200);

        // Fade in cleaning text: 480-640
        ObjectAnimator cleaningFadeAnimator = ObjectAnimator.ofFloat(cleaningText, View.ALPHA, 1);
        cleaningFadeAnimator.setStartDelay(480);
        cleaningFadeAnimator.setDuration(160);

        // Hide cleaning text: 3000-3240
        ObjectAnimator cleaningFadeAwayAnimator = ObjectAnimator.ofFloat(cleaningText, View.ALPHA, 0);
        cleaningFadeAwayAnimator.setStartDelay(3000);
        cleaningFadeAwayAnimator.setDuration(240);

        // Success text in: 3200-3680
        ObjectAnimator successTextScaleXAnimator = ObjectAnimator.ofFloat(successText, View.SCALE_X, 1);
        successTextScaleXAnimator.setStartDelay(3200);
        successTextScaleXAnimator.setInterpolator(new OvershootInterpolator(2));
        successTextScaleXAnimator.setDuration(480);
        ObjectAnimator successTextScaleYAnimator = ObjectAnimator.ofFloat(successText, View.SCALE_Y, 1);
        successTextScaleYAnimator.setStartDelay(3200);
        successTextScaleYAnimator.setInterpolator(new OvershootInterpolator(2));
        successTextScaleYAnimator.setDuration(480);
        ObjectAnimator successTextFadeAnimator = ObjectAnimator.ofFloat(successText, View.ALPHA, 1);
        successTextFadeAnimator.setStartDelay(3200);
        successTextFadeAnimator.setDuration(480);

        // Blink view: 3200-3680
        ObjectAnimator blinkTranslateAnimator = ObjectAnimator.ofFloat(blinkView,
                View.TRANSLATION_X, DisplayUtils.getScreenWidth(getContext()));
        blinkTranslateAnimator.setStartDelay(3200);
        blinkTranslateAnimator.setDuration(480);
        ObjectAnimator blinkAlphaAnimator = ObjectAnimator.ofFloat(blinkView, View.ALPHA, 0, 0.13f, 0.25f, 0);
        blinkAlphaAnimator.setStartDelay(3200);
        blinkAlphaAnimator.setDuration(480);

        // Play together
        AnimatorSet permissionAnimatorSet = new AnimatorSet();
        // playTogether starts all animators at once, so their start delays alone set the timeline.
        // The set ends with the 3680 ms animators.
        permissionAnimatorSet.playTogether(cleanButtonFade, batteryFadeX, batteryFadeY, batteryHide,
                ringFadeX, ringFadeY, ringShow, fanFadeX, fanFadeY, fanShow, revealBgAnimator,
                revealDarkAnimator, cleaningFadeAnimator, cleaningFadeAwayAnimator, successTextFadeAnimator,
                successTextScaleXAnimator, successTextScaleYAnimator, revealAnimator, revealFadeAnimator, stripeFadeAnimator,
                stripeAnimator, successShow, successFadeX, successFadeY, fanFadeOutX, fanFadeOutY, fanFade, blinkTranslateAnimator,
                blinkAlphaAnimator);
        permissionAnimatorSet.start();
    }

    private void animateAppIcon(final int i) {
        // The negative offset grows 32 dp per icon: −47 dp for i = 0, −175 dp for i = 4. It is
        // used as the x translation target.
        final int offsetY = -DisplayUtils.dpToPx(getContext(), 47 + i * 32);
        // Durations are in 40 ms units. For i = 0 the straight move takes 240 ms and the spiral
        // 960 ms, so scale and fade span 1200 ms. For i = 4 they are 560, 1920 and 2480 ms.
        final int flyDelay = 6 + i * 2;
        final int arrivalPoints = 24 + i * 6;

        final ValueAnimator arrivalAnimator = ValueAnimator.ofFloat(0f, 1f);
        arrivalAnimator.setDuration(arrivalPoints * 40);
        arrivalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float x = trajectoryCoord(value, true);
                float y = trajectoryCoord(value, false);
                // The spiral x is added to offsetY so the spiral continues from where the straight
                // move stopped; the spiral y is used as is.
                appIcons[i].setTranslationX(x + offsetY);
                appIcons[i].setTranslationY(y);
            }
        });

        ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(appIcons[i], View.TRANSLATION_X, offsetY);
        iconAnimator.setDuration(flyDelay * 40);
        iconAnimator.setInterpolator(new LinearInterpolator());
        // The spiral starts only after the straight move ends. At progress 0 it yields (0, 0), so
        // the icon does not jump.
        iconAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                arrivalAnimator.start();
            }
        });

        ObjectAnimator iconScaleXAnimator = ObjectAnimator.ofFloat(appIcons[i], View.SCALE_X, 0.2f);
        iconScaleXAnimator.setDuration((flyDelay + arrivalPoints) * 40);
        iconScaleXAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator iconScaleYAnimator = ObjectAnimator.ofFloat(appIcons[i], View.SCALE_Y, 0.2f);
        iconScaleYAnimator.setDuration((flyDelay + arrivalPoints) * 40);
        iconScaleYAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator iconHideAnimator = ObjectAnimator.ofFloat(appIcons[i], View.ALPHA, 0f);
        iconHideAnimator.setDuration((flyDelay + arrivalPoints) * 40);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(iconAnimator, iconScaleXAnimator, iconScaleYAnimator, iconHideAnimator);
        animatorSet.start();
    }

    // progress [0, 1]
    private float trajectoryCoord(float progress, boolean x) {
        double arcProgress;
        int arc;
        if (progress < 0.2) {
            arc = 1;
            arcProgress = (0.2 - progress) / 0.2 * 3 / 2 * Math.PI;
        } else if (progress < 0.4666) {
            arc = 2;
            arcProgress = (0.4666 - progress) / 0.2666 * 2 * Math.PI;
        } else if (progress < 0.7333) {
            arc = 3;
            arcProgress = (0.7333 - progress) / 0.2666 * 2 * Math.PI;
        } else {
            arcProgress = (1 - progress) / 0.2666 * 2 * Math.PI;
            arc = 4;
        }

        return arcPosition(arc, arcProgress, x);
    }

    private float arcPosition(int arc, double arcProgress, boolean x) {
        // The radius is 6 × (angle left on the whole path)/π. At the start 7.5π is left, so r =
        // 45; at arc boundaries r is 36, 24 and 12; at the end r = 0, an inward spiral with no
        // jumps.
        double r = (arcProgress / Math.PI + (4 - arc) * 2) * 6;
        double xp = r * Math.cos(arcProgress);
        // The −45 term centres the spiral 45 px above the start. At progress 0, sin(1.5π) = −1
        // gives y = 0; at progress 1, r = 0 gives y = −45. The values are raw pixels, not dp.
        double yp = -(r * Math.sin(arcProgress) + 45);
        return (float) (x ? xp : yp);
    }

    private void animateStar(final int i) {
        // Alpha runs 0 → 1 → 0 → 0.5 → 1 over 720 ms, so each star ends fully visible.
        ObjectAnimator iconHideAnimator = ObjectAnimator.ofFloat(starViews[i], View.ALPHA, 0f, 1f, 0f, 0.5f, 1f);
        iconHideAnimator.setDuration(720);
        iconHideAnimator.start();
    }

    private int getExtendedBatteryLife() {
        Random random = new Random();
        float base = 12.960001f;
        // A factor in [0.8, 1.2) puts base in about [10.37, 15.55), which rounds to a whole number
        // from 10 to 16.
        base *= random.nextFloat() * 0.4f + 0.8f; // [80% - 120%]
        return Math.round(base);
    }

}
