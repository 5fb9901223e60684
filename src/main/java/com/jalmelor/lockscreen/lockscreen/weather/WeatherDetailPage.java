package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.weather.CurrentWeather;
import com.tormerio.weather.HourlyForecast;
import com.tormerio.weather.WeatherResponse;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The weather page of one city: current conditions, the hourly curve with its icons and the daily
 * list, in the units of UnitPreference. Pages are recycled through a queue, so they compare equal.
 */
public class WeatherDetailPage extends ScrollView implements Comparable<WeatherDetailPage> {
    public static final int STATE_EMPTY = 0;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILURE = 3;

    private int state = STATE_EMPTY;
    private WeatherResponse weather;
    private long lastUpdateTime;
    private OnScrollChangeListener scrollChangeListener;

    private TextView temperatureView;
    private ImageView conditionIcon;
    private TextView descriptionView;
    private TextView detailsView;
    private TextView updateTimeView;
    private HorizontalScrollView hourlyScroll;
    private HourlyForecastCurve hourlyCurve;
    private HourlyForecastIcons hourlyIcons;
    private DailyForecastListView dailyList;

    public interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public WeatherDetailPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.weather_detail_page_content, this, true);
        temperatureView = ViewFinder.find(this, R.id.detail_page_temperature);
        conditionIcon = ViewFinder.find(this, R.id.detail_page_condition_icon);
        descriptionView = ViewFinder.find(this, R.id.detail_page_description);
        detailsView = ViewFinder.find(this, R.id.detail_page_details);
        updateTimeView = ViewFinder.find(this, R.id.detail_page_update_time);
        hourlyScroll = ViewFinder.find(this, R.id.detail_page_hourly_scroll);
        hourlyCurve = ViewFinder.find(this, R.id.detail_page_hourly_curve);
        hourlyIcons = ViewFinder.find(this, R.id.detail_page_hourly_icons);
        dailyList = ViewFinder.find(this, R.id.detail_page_daily_list);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public int getState() {
        return state;
    }

    public void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    /**
     * A response without current conditions puts the page in the failure state.
     */
    public void setWeather(WeatherResponse weather) {
        this.weather = weather;
        state = weather != null && weather.getCurrentCondition() != null ? STATE_LOADED : STATE_FAILURE;
        refresh();
    }

    /**
     * Rebuilds the whole page from its weather, the hourly and daily parts included.
     */
    public void refresh() {
        if (state != STATE_LOADED) {
            return;
        }
        List<HourlyForecast> hourly = weather.getHourlyForecasts();
        if (!hourly.isEmpty()) {
            hourlyCurve.setData(hourly);
            hourlyIcons.setData(hourly, new CityData.ForecastConfig(weather));
        }
        updateViews();
    }

    /**
     * Rebinds the texts and icons, for example after a unit change.
     */
    public void updateViews() {
        if (state != STATE_LOADED) {
            return;
        }
        CurrentWeather current = weather.getCurrentCondition();
        boolean fahrenheit = UnitPreference.isFahrenheit();
        temperatureView.setText(WeatherBitmaps.formatTemperature(fahrenheit ? current.getFahrenheit() : current.getCelsius()));
        Calendar now = Calendar.getInstance();
        boolean night = WeatherBitmaps.getVariant(new CityData.ForecastConfig(weather), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        conditionIcon.setImageResource(WeatherBitmaps.getConditionIconResId(current.getCondition(), night));
        descriptionView.setText(current.getDescription());
        boolean metric = UnitPreference.isMetric();
        detailsView.setText(getContext().getString(R.string.weather_detail_page_details,
                Math.round(current.getHumidity()),
                String.format(Locale.getDefault(), metric ? "%.0f km/h" : "%.0f mph", metric ? current.getWindKph() : current.getWindMph()),
                String.format(Locale.getDefault(), metric ? "%.0f km" : "%.0f mi", metric ? current.getVisibilityKm() : current.getVisibilityMi())));
        updateTimeView.setText(getContext().getString(R.string.weather_detail_page_update_time,
                DateFormat.getTimeFormat(getContext()).format(lastUpdateTime)));
        dailyList.setForecasts(weather.getDailyForecasts());
        hourlyCurve.invalidate();
        hourlyIcons.invalidate();
    }

    /**
     * Shows the hourly column of the given hour of day, and the hourly part of the page.
     */
    public void scrollToHour(int hour) {
        if (weather == null) {
            return;
        }
        List<HourlyForecast> hourly = weather.getHourlyForecasts();
        for (int i = 0; i < hourly.size() && i < 24; i++) {
            if (hourly.get(i).getHour() == hour) {
                hourlyScroll.smoothScrollTo(i * DisplayUtils.dpToPx(getContext(), 55), 0);
                smoothScrollTo(0, hourlyScroll.getTop());
                return;
            }
        }
    }

    @Override
    public int compareTo(WeatherDetailPage other) {
        return 0;
    }
}
