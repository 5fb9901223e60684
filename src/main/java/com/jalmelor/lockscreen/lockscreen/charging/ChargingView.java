/*
 * Drives the charging screen by crossfading between a main and a secondary panel that both show
 * the battery bar, the percentage and the time left. It marks one of three charging steps with a
 * halo, an active icon and a full-opacity label, keeping the steps in parallel arrays indexed 0
 * speed, 1 continuous, 2 trickle. The update methods do nothing until onFinishInflate has bound
 * the children and set ready. Each sweep of the turning disc fires a dot burst in both dot views,
 * and switching panels stops or restarts the disc, dot and halo animations.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.battery.BatteryMonitor;
import com.tormerio.battery.BatteryMonitor.ChargingState;
import com.screen.lock.theme.wallpaper.R;

public class ChargingView extends RelativeLayout {
    private View contentMain, contentSecondary;

    private TurningDiscView turningDisc;
    private DotView dotViewLeft, dotViewRight;

    private TextView batteryPercentage;
    private BatteryIndicator batteryIndicator;

    private TextView timeLeftHour;
    private TextView timeLeftMinute;

    private TextView batteryPercentageSecondary;
    private BatteryIndicator batteryIndicatorSecondary;

    private TextView timeLeftHourSecondary;
    private TextView timeLeftMinuteSecondary;

    private ImageView stepRight, stepLeft;

    /**
     * Set at the end of onFinishInflate; the update methods return early while it is false, so
     * calls made before inflation are dropped instead of touching unbound views.
     */
    private boolean ready = false;

    /**
     * These arrays and the two icon arrays below share one index per charging step; highlightStep
     * and resetIcons rely on that shared order.
     */
    private ImageView[] haloViews = new ImageView[3];
    private ImageView[] iconViews = new ImageView[3];
    private TextView[] textViews = new TextView[3];

    private int[] inactiveIcons = new int[]{R.drawable.charging_status_speed, R.drawable.charging_status_continuous, R.drawable.charging_status_trickle};
    private int[] activeIcons = new int[]{R.drawable.charging_status_speed_on, R.drawable.charging_status_continuous_on, R.drawable.charging_status_trickle_on};

    /**
     * One halo frame animation per step; each is the drawable of its halo ImageView, so stopping
     * or starting it affects only that halo.
     */
    AnimationDrawable speedHaloAnim, continuousHaloAnim, trickleHaloAnim;

    public ChargingView(Context context) {
        super(context);
    }

    public ChargingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        this.contentMain = findViewById(R.id.content_main);
        this.contentSecondary = findViewById(R.id.content_secondary);

        this.turningDisc = (TurningDiscView) findViewById(R.id.turning_disc_view);

        this.dotViewRight = (DotView) findViewById(R.id.dot_view_right);
        this.dotViewLeft = (DotView) findViewById(R.id.dot_view_left);

        this.batteryPercentage = (TextView) findViewById(R.id.battery_percentage);
        this.batteryIndicator = (BatteryIndicator) findViewById(R.id.battery_indicator);

        this.timeLeftHour = (TextView) findViewById(R.id.time_left_hour);
        this.timeLeftMinute = (TextView) findViewById(R.id.time_left_minute);

        this.batteryPercentageSecondary = (TextView) findViewById(R.id.battery_percentage_secondary);
        this.batteryIndicatorSecondary = (BatteryIndicator) findViewById(R.id.battery_indicator_secondary);

        this.timeLeftHourSecondary = (TextView) findViewById(R.id.time_left_hour_secondary);
        this.timeLeftMinuteSecondary = (TextView) findViewById(R.id.time_left_minute_secondary);

        this.stepLeft = (ImageView) findViewById(R.id.step_left);
        this.stepRight = (ImageView) findViewById(R.id.step_right);

        ImageView speedHalo = (ImageView) findViewById(R.id.speed_halo);
        ImageView speedIcon = (ImageView) findViewById(R.id.speed_icon);
        TextView speedText = (TextView) findViewById(R.id.speed_text);

        ImageView continuousHalo = (ImageView) findViewById(R.id.continuous_halo);
        ImageView continuousIcon = (ImageView) findViewById(R.id.continuous_icon);
        TextView continuousText = (TextView) findViewById(R.id.continuous_text);

        ImageView trickleHalo = (ImageView) findViewById(R.id.trickle_halo);
        ImageView trickleIcon = (ImageView) findViewById(R.id.trickle_icon);
        TextView trickleText = (TextView) findViewById(R.id.trickle_text);

        this.haloViews[0] = speedHalo; this.haloViews[1] = continuousHalo; this.haloViews[2] = trickleHalo;
        this.iconViews[0] = speedIcon; this.iconViews[1] = continuousIcon; this.iconViews[2] = trickleIcon;
        this.textViews[0] = speedText; this.textViews[1] = continuousText; this.textViews[2] = trickleText;

        // The halo resource must be a frame animation, since its drawable is cast to
        // AnimationDrawable; all three start here, and updateState decides which halo is visible.
        speedHalo.setImageResource(R.drawable.charging_halo_exhale);
        this.speedHaloAnim = (AnimationDrawable) speedHalo.getDrawable();
        this.speedHaloAnim.start();

        continuousHalo.setImageResource(R.drawable.charging_halo_exhale);
        this.continuousHaloAnim = (AnimationDrawable) continuousHalo.getDrawable();
        this.continuousHaloAnim.start();

        trickleHalo.setImageResource(R.drawable.charging_halo_exhale);
        this.trickleHaloAnim = (AnimationDrawable) trickleHalo.getDrawable();
        this.trickleHaloAnim.start();

        // Each disc sweep starts a new dot burst on both sides, tying the dot rhythm to the disc's
        // colour cycle.
        this.turningDisc.setListener(new TurningDiscView.CycleListener() {
            @Override
            public void onSweep() {
                ChargingView.this.dotViewRight.animateDots();
                ChargingView.this.dotViewLeft.animateDots();
            }
        });

        this.ready = true;

        super.onFinishInflate();
    }

    public void updatePercentage(int level) {
        if (!this.ready) { return; }

        this.batteryIndicator.setPercentage(level);
        this.batteryIndicatorSecondary.setPercentage(level);

        this.batteryPercentage.setText(getResources().getString(R.string.integer_holder, level));
        this.batteryPercentageSecondary.setText(getResources().getString(R.string.integer_holder, level));

        // Only the main percentage label shrinks to 16 at 100; the secondary label keeps its size.
        if (level == 100) {
            this.batteryPercentage.setTextSize(16);
        } else {
            this.batteryPercentage.setTextSize(20);
        }
    }

    public void updateTimeLeft(int minutes) {
        if (!this.ready) { return; }

        // Splits total minutes into hours and zero-padded minutes; 125 shows hour "2" and minute
        // "05" on both panels.
        int hours = minutes / 60;
        minutes = minutes % 60;
        this.timeLeftHour.setText(getResources().getString(R.string.integer_holder, hours));
        this.timeLeftHourSecondary.setText(getResources().getString(R.string.integer_holder, hours));
        this.timeLeftMinute.setText((minutes < 10) ? ("0" + minutes) : String.valueOf(minutes));
        this.timeLeftMinuteSecondary.setText((minutes < 10) ? ("0" + minutes) : String.valueOf(minutes));
    }

    public void updateState(ChargingState state) {
        if (!this.ready) { return; }

        // Everything is dimmed first so that only the step chosen below stays highlighted; states
        // not listed leave all steps dimmed.
        resetIcons();

        switch (state) {
            case STATE_CHARGING_SPEED:
                highlightStep(0);
                this.stepLeft.setAlpha(1.f);
                break;
            case STATE_CHARGING_CONTINUOUS:
                highlightStep(1);
                this.stepRight.setAlpha(1.f);
                break;
            // Trickle and full share the third step, and neither of them brightens the left or
            // right step marker.
            case STATE_CHARGING_TRICKLE:
            case STATE_CHARGING_FULL:
                highlightStep(2);
                break;
            default:
                break;
        }
    }

    /**
     * Hides every halo, swaps each step icon to its inactive drawable and sets the labels and both
     * step markers to half opacity.
     */
    public void resetIcons() {
        for (ImageView haloView : this.haloViews) {
            haloView.setVisibility(View.GONE);
        }

        for (int i = 0; i < this.iconViews.length; i++){
            this.iconViews[i].setImageResource(this.inactiveIcons[i]);
        }
        for (TextView textView : this.textViews) {
            textView.setAlpha(.5f);
        }
        this.stepLeft.setAlpha(.5f);
        this.stepRight.setAlpha(.5f);
    }

    /**
     * The index must be 0 to 2; it shows that step's halo, swaps in its active icon and makes its
     * label fully opaque.
     */
    public void highlightStep(int index) {
        this.haloViews[index].setVisibility(View.VISIBLE);
        this.iconViews[index].setImageResource(this.activeIcons[index]);
        this.textViews[index].setAlpha(1.f);
    }

    /**
     * Used when the secondary panel is shown; it ends running dot animations and stops all three
     * halo animations.
     */
    public void stopAnimations() {
        this.dotViewLeft.clearDots();
        this.dotViewRight.clearDots();

        this.speedHaloAnim.stop();
        this.continuousHaloAnim.stop();
        this.trickleHaloAnim.stop();
    }

    /**
     * Restarts only the halo animation that matches the state BatteryMonitor currently reports;
     * any other state starts none.
     */
    public void startAnimationForState() {
        if (BatteryMonitor.getInstance().getState() == ChargingState.STATE_CHARGING_SPEED) {
            speedHaloAnim.start();
        } else if (BatteryMonitor.getInstance().getState() == ChargingState.STATE_CHARGING_CONTINUOUS) {
            continuousHaloAnim.start();
        } else if (BatteryMonitor.getInstance().getState() == ChargingState.STATE_CHARGING_TRICKLE
                || BatteryMonitor.getInstance().getState() == ChargingState.STATE_CHARGING_FULL) {
            trickleHaloAnim.start();
        }
    }

    public void showSecondary() {
        // An animator given only an end value starts from the view's current alpha, so a switch in
        // mid-fade continues from there; main fades out while secondary fades in over 300 ms.
        ObjectAnimator out = ObjectAnimator.ofFloat(contentMain, View.ALPHA, 0f);
        out.setDuration(300);

        ObjectAnimator in = ObjectAnimator.ofFloat(contentSecondary, View.ALPHA, 1f);
        in.setDuration(300);

        AnimatorSet transition = new AnimatorSet();
        transition.playTogether(out, in);
        transition.start();

        if (this.turningDisc != null) {
            // Stops the disc's frame loop, so its colour band and arcs stop advancing while the
            // secondary panel is shown.
            this.turningDisc.setIsRunning(false);
        }

        stopAnimations();
    }

    /**
     * Reverses showSecondary: it fades the main panel back in, restarts the disc's frame loop and
     * restarts the halo for the current charging state.
     */
    public void showPrimary() {
        ObjectAnimator out = ObjectAnimator.ofFloat(contentMain, View.ALPHA, 1f);
        out.setDuration(300);

        ObjectAnimator in = ObjectAnimator.ofFloat(contentSecondary, View.ALPHA, 0f);
        in.setDuration(300);

        AnimatorSet transition = new AnimatorSet();
        transition.playTogether(out, in);
        transition.start();

        if (this.turningDisc != null) {
            this.turningDisc.setIsRunning(true);
        }

        startAnimationForState();
    }
}
