package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;

/**
 * A notification's time: the time of day for today, the date for other days.
 */
public class DateTimeView extends TextView {

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long time) {
        Date date = new Date(time);
        setText(DateUtils.isToday(time)
                ? DateFormat.getTimeFormat(getContext()).format(date)
                : DateFormat.getDateFormat(getContext()).format(date));
    }
}
