/*
 * Draws a sunny backdrop from four bitmaps: a sun fixed at the top right, and a light bitmap and
 * two hexagons that swing together around one pivot. The start animator turns them from 50 to 30
 * degrees while the two hexagons move apart by bobOffset. The idle pose at value 0 equals the
 * start pose at value 1, and it then turns on to 45 degrees while the hexagons drift back. Both
 * update listeners only rewrite the three shared matrices and invalidate the view, and the draw
 * methods paint whatever pose those matrices last held.
 */
package com.jalmelor.lockscreen.lockscreen.weather.animation;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

public class SunnyWeatherAnimation extends WeatherAnimation {
    /**
     * Y of the rotation pivot, 20dp below the top; the light bitmap is also translated to this
     * height before it is rotated.
     */
    private int pivotY;
    /**
     * Vertical travel of each hexagon, 20dp, applied in opposite directions to the big and the
     * small one.
     */
    private int bobOffset;
    /**
     * Holds the full screen width, not half of it, so the pivot sits on the right edge; the sun is
     * flush with that edge and the light bitmap is centered on it.
     */
    private int centerX;

    private Bitmap sunBitmap;
    private Bitmap lightBitmap;
    private Bitmap bigHexBitmap;
    private Bitmap smallHexBitmap;
    private int sunWidth;
    private int sunX;
    private int lightWidth;
    private int lightX;
    private int bigHexY;
    private int smallHexY;

    private Matrix lightMatrix;
    private Matrix bigHexMatrix;
    private Matrix smallHexMatrix;

    private float startAngle = 50;
    private float angleSpan = 20;
    /**
     * Computed once at construction as 50 - 20 = 30, the angle where the start sweep ends and the
     * idle swing begins; it does not follow later changes to startAngle or angleSpan.
     */
    private float endAngle = startAngle - angleSpan;
    private float angleStep = 15;

    public SunnyWeatherAnimation(WeatherAnimView view) {
        super(view);
        pivotY = DisplayUtils.dpToPx(view.getContext(), 20);
        bobOffset = DisplayUtils.dpToPx(view.getContext(), 20);
        centerX = DisplayUtils.getScreenWidth(animView.getContext());
        sunBitmap = WeatherBitmaps.getBitmap(R.drawable.weather_detail_sunny_bg_sun);
        lightBitmap = WeatherBitmaps.getBitmap(R.drawable.weather_detail_sunny_bg_light);
        bigHexBitmap = WeatherBitmaps.getBitmap(R.drawable.weather_detail_sunny_bg_hexagon_big);
        smallHexBitmap = WeatherBitmaps.getBitmap(R.drawable.weather_detail_sunny_bg_hexagon_small);
        sunWidth = sunBitmap.getWidth();
        // Right-aligns the sun: on a 1080px screen with a 400px sun it is drawn from x = 680.
        sunX = centerX - sunWidth;
        lightWidth = lightBitmap.getWidth();
        lightX = centerX - lightWidth / 2;
        // The hexagons sit relative to the sun's bottom edge, the big one 60dp above it and the
        // small one 80dp above it.
        bigHexY = sunBitmap.getHeight() - DisplayUtils.dpToPx(view.getContext(), 60);
        smallHexY = sunBitmap.getHeight() - DisplayUtils.dpToPx(view.getContext(), 80);

        // New matrices are identity, so drawing before the first update places the overlays at the
        // canvas origin without rotation.
        lightMatrix = new Matrix();
        bigHexMatrix = new Matrix();
        smallHexMatrix = new Matrix();

        startAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                lightMatrix.reset();
                bigHexMatrix.reset();
                smallHexMatrix.reset();

                // Translate first and rotate second about (centerX, pivotY), so the bitmap is
                // placed and then swung around the pivot on the right edge rather than around its
                // own corner.
                lightMatrix.setTranslate(lightX, pivotY);
                // Value 0 gives 50 degrees and value 1 gives 50 - 20 = 30.
                lightMatrix.postRotate(startAngle - angleSpan * value, centerX, pivotY);

                // Over the sweep the big hexagon moves down by bobOffset while the small one above
                // it moves up by the same amount.
                bigHexMatrix.setTranslate(centerX - bigHexBitmap.getWidth() / 2, bigHexY + bobOffset * value);
                bigHexMatrix.postRotate(startAngle - angleSpan * value, centerX, pivotY);

                smallHexMatrix.setTranslate(centerX - smallHexBitmap.getWidth() / 2, smallHexY - bobOffset * value);
                smallHexMatrix.postRotate(startAngle - angleSpan * value, centerX, pivotY);
                animView.invalidate();
            }
        });
        startAnimator.setDuration(2300);

        idleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        idleAnimator.setDuration(10000);
        idleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                lightMatrix.reset();
                bigHexMatrix.reset();
                smallHexMatrix.reset();

                lightMatrix.setTranslate(lightX, pivotY);
                // Value 0 gives 30 degrees and value 1 gives 30 + 15 = 45.
                lightMatrix.postRotate(endAngle + angleStep * value, centerX, pivotY);

                // At value 0 this is bigHexY + bobOffset, the big hexagon's final start position,
                // so switching animators causes no jump; it then rises back to bigHexY. The small
                // hexagon mirrors this from smallHexY - bobOffset.
                bigHexMatrix.setTranslate(centerX - bigHexBitmap.getWidth() / 2, bigHexY + bobOffset  - bobOffset * value);
                bigHexMatrix.postRotate(endAngle + angleStep * value, centerX, pivotY);

                smallHexMatrix.setTranslate(centerX - smallHexBitmap.getWidth() / 2, smallHexY - bobOffset  + bobOffset * value);
                smallHexMatrix.postRotate(endAngle + angleStep * value, centerX, pivotY);
                animView.invalidate();
            }
        });
    }

    @Override
    public void startAnimation() {
        super.startAnimation();
        // Cancelling first makes a repeat call restart the sweep from its beginning. Only the
        // start animator is started here.
        if (startAnimator.isRunning()) {
            startAnimator.cancel();
        }
        startAnimator.start();
    }

    @Override
    public void drawAnimated(Canvas canvas) {
        // If any of the four bitmaps has been recycled, the whole frame is skipped instead of
        // drawing a partial scene.
        if (sunBitmap.isRecycled() || lightBitmap.isRecycled() || bigHexBitmap.isRecycled() || smallHexBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(sunBitmap, sunX, 0, paint);


        // Draws with the pose the start sweep last set in the matrices.
        canvas.drawBitmap(lightBitmap, lightMatrix, paint);
        canvas.drawBitmap(bigHexBitmap, bigHexMatrix, paint);
        canvas.drawBitmap(smallHexBitmap, smallHexMatrix, paint);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        if (sunBitmap.isRecycled() || lightBitmap.isRecycled() || bigHexBitmap.isRecycled() || smallHexBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(sunBitmap, sunX, 0, paint);
        canvas.drawBitmap(lightBitmap, lightMatrix, paint);
        canvas.drawBitmap(bigHexBitmap, bigHexMatrix, paint);
        canvas.drawBitmap(smallHexBitmap, smallHexMatrix, paint);
    }

    @Override
    public void drawIdle(Canvas canvas) {
        if (sunBitmap.isRecycled() || lightBitmap.isRecycled() || bigHexBitmap.isRecycled() || smallHexBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(sunBitmap, sunX, 0, paint);
        canvas.drawBitmap(lightBitmap, lightMatrix, paint);
        canvas.drawBitmap(bigHexBitmap, bigHexMatrix, paint);
        canvas.drawBitmap(smallHexBitmap, smallHexMatrix, paint);
    }
}
