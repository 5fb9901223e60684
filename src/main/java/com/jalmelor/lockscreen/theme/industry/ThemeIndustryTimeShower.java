/*
 * Time display variant that rewrites the date line as abbreviated month and day after the base
 * class refreshes the time. It also fills a separate week view with the full weekday name in upper
 * case.
 */
package com.jalmelor.lockscreen.theme.industry;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalmelor.lockscreen.theme.TimeShower;
import com.screen.lock.theme.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemeIndustryTimeShower extends TimeShower {

	private TextView weekView;
	
	public ThemeIndustryTimeShower(Context context) {
		this(context, null);
	}
	
	public ThemeIndustryTimeShower(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		weekView = (TextView) findViewById(R.id.week);
		// Runs only after weekView is found, because updateTime writes to it.
		updateTime();
	}
	
	@Override
	public void updateTime() {
		super.updateTime();
		
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat();
        // Patterns use the default locale, giving text such as "Mar 05" and, after upper-casing,
        // "TUESDAY".
        format.applyPattern("LLL dd");
        setViewText(dateView, format.format(c.getTime()));
        format.applyPattern("EEEE");
        setViewText(weekView, format.format(c.getTime()).toUpperCase());
	}
		
}
