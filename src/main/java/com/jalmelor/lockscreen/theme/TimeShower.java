/*
 * Compound view that fills its hour, minute, date and meridiem text views from the current time,
 * following the system 12/24-hour setting. It refreshes on inflation and on attach. Between
 * register and unregister, it also refreshes on every time-tick, time-change and time-zone
 * broadcast and on any change under system settings. The owner, here ThemeLayout, must pair
 * register with unregister; the registered flag makes repeated calls harmless.
 */
package com.jalmelor.lockscreen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows the current hour, minute, meridiem and date.
 */
public class TimeShower extends RelativeLayout {

    public TextView hourView;
    public TextView minuteView;
    public TextView colonView;
    public TextView meridiemView;
    public TextView dateView;

    /**
     * A main-looper handler, so settings changes reach updateTime on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }

    };
    /**
     * Changes such as switching the 24-hour setting arrive here, because the observer watches all
     * of Settings.System.
     */
    private ContentObserver settingsObserver = new ContentObserver(mainHandler) {

        @Override
        public void onChange(boolean selfChange) {
            updateTime();
        }

    };
    private boolean registered = false;

    public TimeShower(Context context) {
        this(context, null);
    }

    public TimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hourView = (TextView) findViewById(R.id.time_hour);
        minuteView = (TextView) findViewById(R.id.time_minute);
        colonView = (TextView) findViewById(R.id.time_colon);
        meridiemView = (TextView) findViewById(R.id.time_meri);
        dateView = (TextView) findViewById(R.id.date);
        // On narrow screens, a width of at most 540 as reported by DisplayUtils, the clock text
        // drops to size 60. Single-argument setTextSize takes scaled pixels.
        if (DisplayUtils.getScreenWidth(getContext()) <= 540) {
            setViewTextSize(hourView, 60);
            setViewTextSize(minuteView, 60);
            setViewTextSize(meridiemView, 60);
            setViewTextSize(colonView, 60);
        }
        // Update the time immediately.
        updateTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTime();
    }

    public void updateTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // One formatter is reused with a new pattern for each field. Every field reads the same
        // Calendar, so the fields agree even across a minute boundary.
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("HH");
        setViewText(hourView, sdf.format(c.getTime()));
        sdf.applyPattern("mm");
        setViewText(minuteView, sdf.format(c.getTime()));
        // The date follows the default locale: an abbreviated weekday, a standalone abbreviated
        // month and a two-digit day.
        sdf.applyPattern("EEE, LLL dd");
        setViewText(dateView, sdf.format(c.getTime()));
        boolean is24 = DateFormat.is24HourFormat(this.getContext());
        if (is24) {
            sdf.applyPattern("HH");
            if (meridiemView != null) {
                meridiemView.setVisibility(View.GONE);
            }
        } else {
            // In 12-hour mode the hour is written again, so 13:05 shows as 01 with a marker such
            // as PM in English.
            sdf.applyPattern("hh");
            setViewText(hourView, sdf.format(c.getTime()));
            sdf.applyPattern("aa");
            String s = sdf.format(c.getTime());
            // A locale that gives a lower-case marker still shows it upper-cased.
            if (!TextUtils.isEmpty(s)) {
                s = s.toUpperCase();
            }
            setViewText(meridiemView, s);
            if (meridiemView != null) {
                meridiemView.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setViewText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public void setViewTextSize(TextView view, float size) {
        if (view != null) {
            view.setTextSize(size);
        }
    }

    public void register() {
        // The flag stops a second call from registering the receiver and observer twice. The true
        // argument also covers descendant URIs of Settings.System.
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(timeTickReceiver, intentFilter);
            getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI,
                    true, settingsObserver);
            registered = true;
        }
    }

    public void unregister() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag check keeps unbalanced calls from failing.
        if (registered) {
            getContext().unregisterReceiver(timeTickReceiver);
            getContext().getContentResolver().unregisterContentObserver(settingsObserver);
            registered = false;
        }
    }

}
