/*
 * Draws a smooth temperature curve for up to 24 hourly forecasts, one 55dp column per hour, with a
 * label above each point, a shadow band under the line and a marker bitmap on the first hour.
 * setData fills the temperature list and its extremes and triggers layout. onMeasure sizes the
 * width from that list, onSizeChanged fixes the drawing bounds, and onDraw maps each temperature
 * to a point, pads both ends, feeds the points to CubicSpline and samples it every 4dp. Each
 * sample goes through drawCurveStep, which extends the path owned by CurvePathBuilder and paints a
 * shadow slice. progress scales every point's height between the bottom edge and its target, and
 * shadowAlpha fades the shadow in after the rise animation ends.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.weather.HourlyForecast;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HourlyForecastCurve extends View {

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Animates the "progress" property from 0 to 0.7 over 800ms; ObjectAnimator looks up
     * setProgress by that name, so renaming the setter breaks the animation.
     */
    private ObjectAnimator animator;

    private Drawable shadow;
    /**
     * Shadow opacity from 0 to 1; drawCurveStep paints no shadow while it is exactly 0.
     */
    private float shadowAlpha = 1.0f;
    private int shadowHeight;

    private Bitmap nowBitmap;

    private List<Float> temps = new ArrayList<>();
    private Float maxTemp, minTemp;

    private List<Float> xs = new ArrayList<>();
    private List<Float> ys = new ArrayList<>();

    private boolean hasData = false;
    /**
     * Fraction of the way each point has risen from the bottom edge toward its target height: 0
     * puts every point on the bottom, 1 puts each on its target.
     */
    private float progress = 0;

    private RectF bounds = new RectF();

    private CurvePathBuilder pathBuilder;

    private CubicSpline curve;

    private int spacing;

    private Handler handler;

    public HourlyForecastCurve(Context context) {
        this(context, null);
    }

    public HourlyForecastCurve(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        spacing = DisplayUtils.dpToPx(context, 4);

        handler = new Handler(Looper.getMainLooper());

        animator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 0.7f);
        animator.setDuration(800);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Hides the shadow while the points are still rising.
                shadowAlpha = 0.0f;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the rise ends, fades the shadow in over 500ms, redrawing on every frame.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                valueAnimator.setDuration(500);

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        shadowAlpha = animation.getAnimatedFraction();
                        invalidate();
                    }
                });

                valueAnimator.start();
            }
        });

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 3.4f));
        linePaint.setColor(ContextCompat.getColor(context, android.R.color.white));

        pathBuilder = new CurvePathBuilder(context, linePaint);

        textPaint.setTextSize(DisplayUtils.dpToPx(context, 15));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, android.R.color.white));

        shadow = ContextCompat.getDrawable(context, R.drawable.hourly_curve_shadow);
        shadowHeight = shadow.getIntrinsicHeight();

        nowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.weather_detail_temperature_now);
    }

    /**
     * Keeps at most the first 24 forecasts, in Celsius or Fahrenheit according to UnitPreference.
     * The list must not be empty, since Collections.max and min throw on an empty collection.
     * progress is set straight to 0.7, so the curve appears already risen.
     */
    public void setData(List<HourlyForecast> hourlyForecasts) {
        temps.clear();

        boolean isCelsius = UnitPreference.isCelsius();
        for (int i = 0, n = hourlyForecasts.size(); i < n && i < 24; ++i) {
            HourlyForecast forecast = hourlyForecasts.get(i);
            if (isCelsius) {
                temps.add((float) forecast.getTempC());
            } else {
                temps.add((float) forecast.getTempF());
            }
        }

        maxTemp = Collections.max(temps);
        minTemp = Collections.min(temps);

        // The size passed here equals the number of points onDraw hands to the spline: every
        // temperature plus the two extrapolated ends.
        curve = new CubicSpline(temps.size() + 2);

        hasData = true;

        progress = 0.7f;

        // requestLayout is needed because the measured width depends on the number of
        // temperatures.
        requestLayout();
        invalidate();
    }

    public void setProgress(float val) {
        progress = val;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Width is 55dp per temperature, so 24 hours give 1320dp; the height is taken from the
        // spec as given.
        setMeasuredDimension(DisplayUtils.dpToPx(getContext(), 55) * temps.size(), h);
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
        if (!hasData) {
            return;
        }

        pathBuilder.reset();

        xs.clear();
        ys.clear();

        // center points of the temperatures
        float dx = bounds.width() / (temps.size() * 2);
        // The bottom edge is the starting height from which progress lifts every point.
        float h = bounds.bottom;
        // Maps maxTemp to bounds.top and minTemp to bounds.bottom. For example, with a height of
        // 200, max 30 and min 20, k is -20, so 25° lands at y 100. Equal temperatures give a flat
        // line at the top.
        float k = maxTemp.equals(minTemp) ? 0 : (bounds.bottom - bounds.top) / (minTemp - maxTemp);

        float sx = 0, sy = 0;

        float textMargin = DisplayUtils.dpToPx(getContext(), 13);

        for (int i = 0, n = temps.size(); i < n; ++i) {
            // Each point sits at the centre of its column: with dx as half a column, i = 0 lands
            // at left + dx and i = 1 at left + 3dx.
            float targetX = bounds.left + (2 * i + 1) * dx;
            float targetY = k * (temps.get(i) - maxTemp) + bounds.top;

            // Linear blend from the bottom: with h 200, targetY 100 and progress 0.7, y is 130.
            float y = h + progress * (targetY - h);

            xs.add(targetX);
            ys.add(y);

            // Remembers the first hour's point, where the marker bitmap is drawn after the curve.
            if (i == 0) {
                sx = targetX;
                sy = y;
            }

            // Labels follow the animated height, 13dp above the point, rounded to whole degrees,
            // so 21.6 shows as "22°".
            canvas.drawText(String.format(Locale.getDefault(), "%.0f°", temps.get(i)), targetX, y - textMargin, textPaint);
        }

        // With fewer than two points there is no slope to extend, so only the labels are drawn,
        // with no curve, shadow or marker.
        if (ys.size() < 2) {
            return;
        }

        // extrapolated end points so the curve spans the whole width
        xs.add(0, bounds.left);
        // Continues the slope of the first two points half a column further left: y0 130 and y1
        // 150 give 120. The argument is evaluated before the insert, so ys.get(0) still names the
        // first real point.
        ys.add(0, 1.5f * ys.get(0) - 0.5f * ys.get(1));

        xs.add(bounds.right);
        // Same extrapolation at the right end; after the insert at index 0, the last two entries
        // are still the last two real points.
        ys.add(1.5f * ys.get(ys.size() - 1) - 0.5f * ys.get(ys.size() - 2));

        curve.setData(xs, ys);

        // The loop advances cnt steps of spacing and the call after it draws the final sample, so
        // cnt + 1 samples are drawn. Any remainder at the right edge shorter than one step is not
        // reached.
        int cnt = (int) ((xs.get(xs.size() - 1) - xs.get(0)) / spacing);

        float currentX = xs.get(0);
        float currentY = curve.interpolate(currentX);
        pathBuilder.moveTo(currentX, currentY);

        for (int i = 0; i < cnt; ++i) {
            drawCurveStep(canvas, currentX, currentY);

            currentX += spacing;
            currentY = curve.interpolate(currentX);
        }

        drawCurveStep(canvas, currentX, currentY);

        // Strokes whatever is left in the path after any flushes made inside
        // CurvePathBuilder.addPoint.
        canvas.drawPath(pathBuilder.getPath(), linePaint);

        // Drawn after the line so the marker sits on top, centred on the first hour's point.
        canvas.drawBitmap(nowBitmap,
                sx - 0.5f * nowBitmap.getWidth(),
                sy - 0.5f * nowBitmap.getHeight(),
                bitmapPaint);
    }

    /**
     * Unless the shadow is fully transparent, draws a slice one step wide and shadowHeight tall
     * whose top-left corner is the sample point. save and restore undo the translate, so later
     * drawing keeps the view's coordinates.
     */
    private void drawCurveStep(Canvas canvas, float x, float y) {
        pathBuilder.addPoint(canvas, x, y);
        if (Float.compare(shadowAlpha, 0.0f) != 0) {
            canvas.save();
            canvas.translate(x, y);
            shadow.setBounds(0, 0, spacing, shadowHeight);
            shadow.setAlpha(Math.round(shadowAlpha * 0xff));
            shadow.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Collects the curve as straight segments between samples, and strokes and restarts the path
     * once it spans more than the larger screen dimension in x or y.
     */
    private static class CurvePathBuilder {

        private Path path = new Path();

        private final float maxDistance;

        private float lastX, lastY;

        private Paint paint;

        public CurvePathBuilder(Context context, Paint paint) {
            this.paint = paint;

            Point size = new Point();
            size.x = DisplayUtils.getScreenWidth(context);
            size.y = DisplayUtils.getScreenHeight(context);

            maxDistance = Math.max(size.x, size.y);
        }

        public void reset() {
            path.reset();
        }

        public void moveTo(float x, float y) {
            path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        public void addPoint(Canvas canvas, float x, float y) {
            path.lineTo(x, y);

            // lastX and lastY change only in moveTo, so the distance is measured from where the
            // current path began, not from the previous point. A 1320dp curve is therefore stroked
            // in pieces no wider than the screen's larger side.
            if (Math.abs(x - lastX) > maxDistance || Math.abs(y - lastY) > maxDistance) {
                canvas.drawPath(path, paint);
                path.reset();
                moveTo(x, y);
            }
        }

        public Path getPath() {
            return path;
        }
    }

}
