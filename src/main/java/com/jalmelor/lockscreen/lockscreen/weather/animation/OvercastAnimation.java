/*
 * Draws one overcast background bitmap scaled to the screen width with its aspect ratio kept, and
 * it draws exactly the same picture for static, background and animated frames, so nothing moves.
 */
package com.jalmelor.lockscreen.lockscreen.weather.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.screen.lock.theme.wallpaper.R;

/**
 * 天气详情页，阴天背景动画。由一张图片构成。只是为了统一逻辑。
 *
 */
public class OvercastAnimation extends WeatherAnimation {

    private Rect bounds = new Rect();
    private Bitmap background;

    public OvercastAnimation(WeatherAnimView weatherdAnimView) {
        super(weatherdAnimView);
        background = WeatherBitmaps.getBitmap(R.drawable.weather_detail_overcast_bg);
    }

    @Override
    public void drawStaticFrame(Canvas canvas) {
        drawBackground(canvas);
    }

    @Override
    public void drawBackgroundFrame(Canvas canvas) {
        drawBackground(canvas);
    }

    @Override
    public void drawAnimatedFrame(Canvas canvas) {
        drawBackground(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // Height follows the bitmap's proportions: a 720x1280 image on a 1080 px wide screen is
        // drawn 1080x1920, anchored at the top-left corner.
        bounds.set(0, 0, ScreenSize.x, (int) (ScreenSize.x * ((float) background.getHeight() / background.getWidth())));
        if (!background.isRecycled())
            canvas.drawBitmap(background, null, bounds, paint);
    }
}
