/*
 * Shows the full date in dateView and a row of weekday chips with today's chip highlighted. The
 * constructor builds eight chip views: seven day slots, from Sunday = 0 to Saturday = 6, and a
 * trailing filler at index 7. updateTime keeps the highlighted chip in today's slot by swapping
 * array entries, then lays the row out again through rebuildWeekLayout. today records which slot
 * holds the highlighted chip.
 */
package com.jalmelor.lockscreen.theme.speed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.theme.TimeShower;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemeSpeedTimeShower extends TimeShower {

    private LinearLayout weekLayout;
    private TextView[] dayViews;
    private int today = 0;

    public ThemeSpeedTimeShower(Context context) {
        this(context, null);
    }

    public ThemeSpeedTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
        createDayViews();
    }

    private void createDayViews() {
        dayViews = new TextView[8];
        // Slots 0 to 5 get the dimmed, non-today style.
        for (int i = 0; i < 6; i++) {
            TextView tv = new TextView(getContext());
            tv.setTextSize(10);
            tv.setAlpha(0.5f);
            tv.setBackgroundResource(R.drawable.theme_speed_week_others);
            dayViews[i] = tv;
        }
        TextView tvToday = new TextView(getContext());
        tvToday.setTextColor(Color.BLACK);
        tvToday.setTextSize(10);
        tvToday.setGravity(Gravity.CENTER);
        tvToday.setBackgroundResource(R.drawable.theme_speed_week_today);
        // The highlight starts in slot 6; the first updateTime moves it if needed and builds the
        // row.
        today = 6;
        dayViews[today] = tvToday;

        TextView tvLast = new TextView(getContext());
        tvLast.setTextSize(10);
        tvLast.setAlpha(0.5f);
        tvLast.setBackgroundResource(R.drawable.theme_speed_week_others_right);
        dayViews[7] = tvLast;
    }

    @Override
    protected void onFinishInflate() {
        // weekLayout is assigned before the superclass hook runs, so it is already set for any
        // updateTime reached from there.
        weekLayout = (LinearLayout) findViewById(R.id.week_layout);
        super.onFinishInflate();
    }

    @Override
    public void updateTime() {
        super.updateTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar numbers Sunday as 1, so subtracting 1 gives slots 0 to 6 with Sunday first.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("EEE, LLL dd");
        dateView.setText(format.format(calendar.getTime()));

        format.applyPattern("EEE");
        // Only the highlighted chip gets text here: the upper-cased short weekday name.
        dayViews[today].setText(format.format(calendar.getTime()).toUpperCase());

        // Example: today starts at 6; on a Tuesday dayOfWeek is 2, so entries 6 and 2 swap, today
        // becomes 2 and the row is rebuilt. An empty row also forces a rebuild, which covers a
        // first call on Saturday when no swap happens.
        if (today != dayOfWeek || (weekLayout != null && weekLayout.getChildCount() == 0)) {
            TextView tmp = dayViews[today];
            dayViews[today] = dayViews[dayOfWeek];
            dayViews[dayOfWeek] = tmp;
            today = dayOfWeek;
            Logger.e("Theme dayOfWeek == " + dayViews[dayOfWeek].getTag() + "  today == " + dayViews[today].getTag());
            rebuildWeekLayout();
        }
    }

    private void rebuildWeekLayout() {
        weekLayout.removeAllViews();

        int margin = DisplayUtils.dpToPx(getContext(), 2);
        LinearLayout.LayoutParams normalLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Neighbouring chips overlap by 2dp.
        normalLp.setMargins(-margin, 0, 0, 0);

        LinearLayout.LayoutParams todayLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Slots go in weekday order, and only slot 0 lacks the negative margin, so the row starts
        // flush.
        for (int i = 0; i < 7; i++) {
            if (i != today) {
                if (i == 0) {
                    LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    weekLayout.addView(dayViews[i], firstLp);
                } else {
                    weekLayout.addView(dayViews[i], normalLp);
                }
            } else {
                if (i > 0) {
                    // todayLp is a separate object so the highlighted chip's margin can differ: it
                    // gets the overlap unless today is Sunday.
                    todayLp.setMargins(-margin, 0, 0, 0);
                }
                dayViews[i].setTypeface(dateView.getTypeface());
                weekLayout.addView(dayViews[i], todayLp);
            }
        }
        // Weight 1 lets the filler chip take whatever width remains after the seven day chips.
        LinearLayout.LayoutParams lastLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lastLp.setMargins(-margin, 0, 0, 0);
        weekLayout.addView(dayViews[7], lastLp);
    }
}
