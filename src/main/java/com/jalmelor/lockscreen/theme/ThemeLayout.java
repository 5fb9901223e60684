/*
 * Base view for a built-in theme layout. After inflation it finds its optional clock and weather
 * children and ties their listeners to window attachment. It also tracks where the theme is in its
 * lifecycle: the container's IThemeState calls move the state between STATE_ORIGIN, STATE_ADDED
 * and STATE_PACKED. Any call that would not change the state returns early.
 */
package com.jalmelor.lockscreen.theme;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.view.TypefacedTextView;
import com.screen.lock.theme.wallpaper.R;

public class ThemeLayout extends RelativeLayout implements IThemeState {

    protected TimeShower timeShower;
    protected WeatherView weatherView;
    protected boolean packed = false;
    private Handler reportHandler;
    private ThemeState state = ThemeState.STATE_ORIGIN;

    public ThemeLayout(Context context) {
        super(context);
    }

    public ThemeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either child may be absent from a given layout, so both fields can be null; the attach
        // and detach hooks check for that.
        timeShower = (TimeShower) findViewById(R.id.time_shower);
        weatherView = (WeatherView) findViewById(R.id.weather_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment and onDetachedFromWindow undoes it, so the
        // children only listen for updates while the layout is in a window.
        if (timeShower != null) {
            timeShower.register();
        }
        if (weatherView != null) {
            weatherView.register();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timeShower != null) {
            timeShower.unregister();
        }
        if (weatherView != null) {
            weatherView.unregister();
        }
    }

    @Override
    public void onThemeAdded() {
        if (state == ThemeState.STATE_ADDED) {
            return;
        }
        state = ThemeState.STATE_ADDED;
    }

    @Override
    public void onThemeRemoved() {
        if (state == ThemeState.STATE_ORIGIN) {
            return;
        }
        state = ThemeState.STATE_ORIGIN;
    }

    @Override
    public void onThemePacked() {
        if (state == ThemeState.STATE_PACKED) {
            return;
        }
        state = ThemeState.STATE_PACKED;
    }

    @Override
    public void onThemeUnpacked() {
        if (state == ThemeState.STATE_ADDED) {
            return;
        }
        state = ThemeState.STATE_ADDED;
    }

    public void applyTypefaces() {
        applyTypefacesTo(this);
    }

    /**
     * Walks the view tree depth first. A ViewGroup is descended into rather than checked itself,
     * so applyTypeface reaches only leaf TypefacedTextView instances.
     */
    private void applyTypefacesTo(ViewGroup parent) {
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyTypefacesTo((ViewGroup) child);
            } else if (child instanceof TypefacedTextView) {
                ((TypefacedTextView) child).applyTypeface();
            }
        }
    }

    @Override
    public boolean hasPackedLayout() {
        return packed;
    }

    @Override
    public void setReportHandler(Handler handler) {
        this.reportHandler = handler;
    }

}
