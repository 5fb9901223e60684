/*
 * Shows a list of daily forecast rows and keeps the inflated row views for reuse across calls.
 * setForecasts clears the children, then for each forecast reuses the cached view at that index or
 * inflates and caches a new one, binds it, and adds it. Only the first row is bound as today.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tormerio.weather.DailyForecast;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class DailyForecastListView extends LinearLayout {
    /**
     * The cache grows to the largest forecast count seen and is never trimmed.
     */
    private List<DailyForecastView> itemViews = new ArrayList<>(10);
    private LayoutInflater inflater;

    public DailyForecastListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            // In the layout editor the inflater stays null.
            return;
        }

        inflater = LayoutInflater.from(context);
    }

    public void setForecasts(List<DailyForecast> forecasts) {
        removeAllViews();

        if (forecasts == null) {
            // A null list leaves the view empty.
            return;
        }

        int forecastCount = forecasts.size();
        for (int i = 0; i < forecastCount; i++) {
            DailyForecastView itemView;
            if (itemViews.size() <= i) {
                // attachToRoot is false because addView below attaches the row.
                itemView = (DailyForecastView) inflater.inflate(R.layout.weather_daily_forecast_item, this, false);
                itemViews.add(itemView);
            } else {
                itemView = itemViews.get(i);
            }

            itemView.bind(forecasts.get(i), i == 0);
            addView(itemView);
        }

        requestLayout();
    }
}
