/*
 * Draws a row of up to 24 hourly forecasts, one 55dp column each, with a condition icon, an hour
 * label and a mark on a horizontal axis. setData copies the forecasts and the ForecastConfig, and
 * onDraw centres each column at left plus an odd multiple of half a column, the same formula the
 * curve view uses. getIcon maps condition and hour to a drawable resource through WeatherBitmaps
 * and keeps each decoded bitmap in a map keyed by resource ID, so later frames reuse it. The first
 * column stands for the current hour, with its own icon on the axis and primary-coloured text.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.weather.HourlyForecast;
import com.tormerio.weather.WeatherResponse;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HourlyForecastIcons extends View {

    private List<HourlyForecast> data = new ArrayList<>();
    /**
     * Passed to WeatherBitmaps.getVariant together with each forecast's hour to pick the icon
     * variant.
     */
    private CityData.ForecastConfig config;

    private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

    private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint primaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint secondaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF bounds = new RectF();
    private RectF iconRect = new RectF();

    private Bitmap nowIcon;

    public HourlyForecastIcons(Context context) {
        this(context, null);
    }

    public HourlyForecastIcons(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        primaryTextPaint.setTextSize(DisplayUtils.dpToPx(context, 12));
        primaryTextPaint.setTextAlign(Paint.Align.CENTER);
        primaryTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_primary));

        secondaryTextPaint.setTextSize(DisplayUtils.dpToPx(context, 12));
        secondaryTextPaint.setTextAlign(Paint.Align.CENTER);
        secondaryTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_secondary));

        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_primary));

        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_primary));

        nowIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.weather_detail_time_now);
    }

    /**
     * Copies at most the first 24 entries, the same limit as HourlyForecastCurve. requestLayout
     * follows because the measured width depends on the count.
     */
    public void setData(List<HourlyForecast> hourlyForecasts, CityData.ForecastConfig config) {
        this.config = config;

        data.clear();
        for (int i = 0, n = hourlyForecasts.size(); i < n && i < 24; ++i) {
            data.add(hourlyForecasts.get(i));
        }

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // 55dp per forecast, the same column width as HourlyForecastCurve, so the two views line
        // up when given the same list.
        setMeasuredDimension(DisplayUtils.dpToPx(getContext(), 55) * data.size(), h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int offset = DisplayUtils.dpToPx(getContext(), 0);
        bounds.set(offset, 0, getWidth() - offset, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Half a column width. With an empty list this divides by zero, but the loop then draws
        // nothing and only the axis appears.
        float diff = bounds.width() / (data.size() * 2.0f);

        // Layout from the bottom up: the axis is 10dp above the bottom edge, the label baseline
        // 16dp above the axis, and icons span from 6dp below the top to 18dp above the label
        // baseline.
        float axisY = getHeight() - DisplayUtils.dpToPx(getContext(), 10);
        float textY = axisY - DisplayUtils.dpToPx(getContext(), 16);
        float circleRadius = DisplayUtils.dpToPx(getContext(), 2.5f);
        float iconTop = DisplayUtils.dpToPx(getContext(), 6);
        float iconBottom = textY - DisplayUtils.dpToPx(getContext(), 12) - DisplayUtils.dpToPx(getContext(), 6);

        canvas.drawLine(0, axisY, getWidth(), axisY, axisPaint);

        for (int i = 0, n = data.size(); i < n; ++i) {
            HourlyForecast forecast = data.get(i);

            Bitmap bitmap = getIcon(forecast.getCondition(), forecast.getHour());

            // Half the icon width, scaled to the icon area's height to keep the bitmap's aspect
            // ratio: an area 40px tall with a 64x48 bitmap gives 26.7, so a rect about 53px wide.
            float width = 0.5f * (iconBottom - iconTop) * bitmap.getWidth() / bitmap.getHeight();

            float center = bounds.left + diff * (i * 2 + 1);

            iconRect.set(center - width, iconTop, center + width, iconBottom);

            canvas.drawBitmap(bitmap, null, iconRect, iconPaint);

            // The shared secondary paint's colour is set on every pass, so the first column's
            // primary colour does not carry over to later labels.
            if (i == 0) {
                canvas.drawBitmap(nowIcon,
                        center - 0.5f * nowIcon.getWidth(),
                        axisY - 0.5f * nowIcon.getHeight(),
                        iconPaint);
                secondaryTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_primary));
            } else {
                canvas.drawCircle(center, axisY, circleRadius, dotPaint);
                secondaryTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.weather_secondary));
            }

            // Zero-padded hour label: hour 7 prints "07:00".
            canvas.drawText(String.format(Locale.getDefault(), "%02d:00", forecast.getHour()), center, textY, secondaryTextPaint);
        }
    }

    /**
     * Decodes each resource ID at most once; nothing in this view removes entries, so the map
     * keeps one bitmap for each distinct icon shown.
     */
    private Bitmap getIcon(WeatherResponse.WeatherCondition condition, int hour) {
        int drawable = WeatherBitmaps.getConditionIconResId(condition, WeatherBitmaps.getVariant(config, hour, 0));
        Bitmap bitmap = bitmapCache.get(drawable);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawable);
        bitmapCache.put(drawable, bitmap);
        return bitmap;
    }

    /**
     * Returns the internal list itself, so changes made through it are seen by the next onDraw.
     */
    public List<HourlyForecast> getmData() {
        return data;
    }

    public RectF getmRect() {
        return bounds;
    }
}
