/*
 * Shows one day's forecast as a weekday label, a condition icon and a high/low temperature. The
 * child views are found in onFinishInflate, so bind works only on an instance inflated from
 * layout. bind uses the "today" string when flagged and the forecast's weekday otherwise. It reads
 * Fahrenheit or Celsius values according to UnitPreference and formats them into
 * weather_high_low_temperature, high first and then low.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.weather.DailyForecast;
import com.screen.lock.theme.wallpaper.R;

public class DailyForecastView extends RelativeLayout {
    private TextView weekdayView;
    private ImageView conditionIcon;
    private TextView temperatureView;

    public DailyForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        weekdayView = ViewFinder.find(this, R.id.weather_daily_forecast_weekday);
        conditionIcon = ViewFinder.find(this, R.id.weather_daily_forecast_condition_icon);
        temperatureView = ViewFinder.find(this, R.id.weather_daily_forecast_temperature);
    }

    public void bind(DailyForecast forecast, boolean today) {
        if (today) {
            // The first row's label comes from a string resource rather than the forecast's
            // weekday.
            weekdayView.setText(getContext().getString(R.string.weather_today));
        } else {
            weekdayView.setText(forecast.getWeekday());
        }

        conditionIcon.setImageResource(WeatherBitmaps.getConditionIconResId(forecast.getCondition(), false));

        // The unit is read at each bind, so a unit change shows only after the row is bound again.
        if (UnitPreference.isFahrenheit()) {
            temperatureView.setText(getContext().getString(R.string.weather_high_low_temperature,
                    WeatherBitmaps.formatTemperature(forecast.getHighTempF()),
                    WeatherBitmaps.formatTemperature(forecast.getLowTempF())));
        } else {
            temperatureView.setText(getContext().getString(R.string.weather_high_low_temperature,
                    WeatherBitmaps.formatTemperature(forecast.getHighTempC()),
                    WeatherBitmaps.formatTemperature(forecast.getLowTempC())));
        }
    }
}
