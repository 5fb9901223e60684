/*
 * Fills a charged-summary panel: from a battery level it updates the bar, the percentage label and
 * three usage-time estimates, and separately shows a duration taken from ChargingManager. Child
 * views are bound in onFinishInflate, so the update methods need inflation to have finished first.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.screen.lock.theme.wallpaper.R;

public class ChargedView extends LinearLayout {
    private BatteryIndicator batteryIndicator;
    private TextView batteryPercentage;
    private TextView saveTime;
    private TextView callingTime;
    private TextView wifiTime;
    private TextView videoTime;

    public ChargedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChargedView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        this.batteryIndicator = (BatteryIndicator) findViewById(R.id.battery_indicator);

        this.batteryPercentage = (TextView) findViewById(R.id.battery_percentage);
        this.callingTime = (TextView) findViewById(R.id.calling_time);
        this.wifiTime = (TextView) findViewById(R.id.wifi_time);
        this.videoTime = (TextView) findViewById(R.id.video_time);

        this.saveTime = (TextView) findViewById(R.id.save_time);

        super.onFinishInflate();
    }

    public void updatePercentage(int level) {
        this.batteryIndicator.setPercentage(level);
        this.batteryPercentage.setText(getResources().getString(R.string.integer_holder, level));
        // Estimates scale linearly up to 5, 6 and 4 hours at 100%; level 50 gives 150 calling
        // minutes, shown as "2h 30m".
        this.callingTime.setText(formatDuration(level * 5 * 60 / 100));
        this.wifiTime.setText(formatDuration(level * 6 * 60 / 100));
        this.videoTime.setText(formatDuration(level * 4 * 60 / 100));
    }

    /**
     * Splits minutes into hours and a zero-padded minute part, so 65 gives "1h 05m" and 0 gives
     * "0h 00m".
     */
    public String formatDuration(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String minutesString = (minutes < 10) ? ("0" + minutes) : String.valueOf(minutes);
        return hours + "h " + minutesString + "m";
    }

    public void updateSaveTime() {
        // The charged duration is cast to int and then divided by 120000, so 3,600,000 gives 30
        // and shows "0h 30m".
        int chargedMilisec = (int) ChargingManager.getInstance().getChargedDuration() / 120000;
        saveTime.setText(formatDuration(chargedMilisec));
    }
}
