/*
 * Fills the scenery theme's date fields from the current time, adding to what the base TimeShower
 * shows. onFinishInflate looks up the day, month and weekday views, then calls updateTime once so
 * they are filled at first display. Each updateTime call formats the present moment with one
 * default-locale SimpleDateFormat, switching its pattern for each field.
 */
package com.jalmelor.lockscreen.theme.scenery;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalmelor.lockscreen.theme.TimeShower;
import com.screen.lock.theme.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemeSceneryTimeShower extends TimeShower {
    
    private TextView date;
    private TextView month;
    private TextView week;

    public ThemeSceneryTimeShower(Context context) {
        this(context, null);
    }

    public ThemeSceneryTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        date = (TextView) findViewById(R.id.date_day);
        month = (TextView) findViewById(R.id.date_month);
        week = (TextView) findViewById(R.id.week);
        updateTime();
    }

    @Override
    public void updateTime() {
        super.updateTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat();

        format.applyPattern("dd");
        setViewText(date, format.format(calendar.getTime()));

        // LLL is the stand-alone abbreviated month name, which is then upper-cased.
        format.applyPattern("LLL");
        setViewText(month, format.format(calendar.getTime()).toUpperCase());

        format.applyPattern("EEE");
        setViewText(week, format.format(calendar.getTime()));

        // AM/PM text is set and shown only in 12-hour mode; in 24-hour mode meridiemView is left
        // as the base class set it.
        if (!DateFormat.is24HourFormat(getContext())) {
            format.applyPattern("aa");
            setViewText(meridiemView, format.format(calendar.getTime()));
            if (meridiemView != null) {
                meridiemView.setVisibility(VISIBLE);
            }
        }
    }
}
