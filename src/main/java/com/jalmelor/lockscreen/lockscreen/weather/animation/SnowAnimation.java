/*
 * Draws twelve snowflakes from a single bitmap at fixed places, identically for static, background
 * and animated frames, so the scene never moves. The constructor scales each position from a
 * 1080x1920 layout to the current screen size and converts each size from dp to pixels, storing
 * both in two lists that share indexes; drawFlakes then stretches the bitmap into a square at each
 * position.
 */
package com.jalmelor.lockscreen.lockscreen.weather.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Pair;

import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 天气详情页，下雪背景动画。全部由静态雪花组成。
 *
 */
public class SnowAnimation extends WeatherAnimation {

    private List<Pair<Float, Float>> flakePositions;
    private List<Integer> flakeSizes;
    Rect bounds = new Rect();

    /**
     * The three arrays are read by the same index, so they must stay the same length as this one.
     */
    private static final int[] SNOW_X_POSITIONS = {
            368, 444, 486,
            533, 587, 715,
            759, 766, 798,
            892, 975, 1068
    };

    private static final int[] SNOW_Y_POSITIONS = {
            924, 332, 812,
            666, 389, 563,
            889, 729, 424,
            487, 804, 654
    };

    private static final float[] SNOW_SIZES = {
            5.7f, 5.7f, 19,
            10.7f, 10.7f, 10.7f,
            5.7f, 5.7f, 10.7f,
            19, 5.7f, 10.7f
    };

    Bitmap flake;

    public SnowAnimation(WeatherAnimView weatherdAnimView) {
        super(weatherdAnimView);

        flakePositions = new ArrayList<Pair<Float, Float>>(SNOW_X_POSITIONS.length + 11);
        flakeSizes = new ArrayList<Integer>(SNOW_SIZES.length + 11);

        for (int i = 0; i < SNOW_X_POSITIONS.length; i++) {
            int x = SNOW_X_POSITIONS[i];
            int y = SNOW_Y_POSITIONS[i];
            // Positions are laid out for a 1080x1920 screen and scaled per axis; on 720x1280, x
            // 368 becomes about 245.3 and y 924 becomes 616.
            float resizedX = x * (ScreenSize.x / 1080f);
            float resizedY = y * (ScreenSize.y / 1920f);
            flakePositions.add(new Pair<Float, Float>(resizedX, resizedY));
            flakeSizes.add(DisplayUtils.dpToPx(weatherdAnimView.getContext(), SNOW_SIZES[i]));
        }


        flake = WeatherBitmaps.getBitmap(R.drawable.weather_detail_snow_bg_snow);
    }

    @Override
    public void drawStaticFrame(Canvas canvas) {
        drawFlakes(canvas);
    }

    @Override
    public void drawBackgroundFrame(Canvas canvas) {
        drawFlakes(canvas);
    }

    @Override
    public void drawAnimatedFrame(Canvas canvas) {
        drawFlakes(canvas);
    }

    private void drawFlakes(Canvas canvas) {
        for (int i = 0; i < flakePositions.size(); i++) {
            int left = Math.round(flakePositions.get(i).first);
            int top = Math.round(flakePositions.get(i).second);
            // Positions are rounded to whole pixels and the flake bitmap is scaled into a square
            // whose side is that flake's pixel size.
            bounds.set(left, top, left + flakeSizes.get(i), top + flakeSizes.get(i));
            if (!flake.isRecycled())
                canvas.drawBitmap(flake, null, bounds, paint);
        }
    }

}
