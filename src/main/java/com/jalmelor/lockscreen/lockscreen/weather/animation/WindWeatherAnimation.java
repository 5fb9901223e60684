/*
 * Draws one wind bitmap stretched to the screen width, starting 80dp from the top, and uses that
 * same image in all three draw modes.
 */
package com.jalmelor.lockscreen.lockscreen.weather.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

public class WindWeatherAnimation extends WeatherAnimation {
    private Bitmap windBitmap;
    private int topOffset;
    private Rect bounds = new Rect();

    public WindWeatherAnimation(WeatherAnimView view) {
        super(view);
        topOffset = DisplayUtils.dpToPx(view.getContext(), 80);
        windBitmap = WeatherBitmaps.getBitmap(R.drawable.weather_detail_wind_bg);
    }

    @Override
    public void drawAnimated(Canvas canvas) {
        drawWind(canvas);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        drawWind(canvas);
    }

    @Override
    public void drawIdle(Canvas canvas) {
        drawWind(canvas);
    }

    private void drawWind(Canvas canvas) {
        bounds.top = topOffset;
        bounds.left = 0;
        bounds.right = ScreenSize.x;
        // The height keeps the bitmap's aspect ratio. For example, a 720x360 bitmap on a 1080-wide
        // screen gives 1080 * 0.5 = 540, so bottom = topOffset + 540.
        bounds.bottom = topOffset + (int) (ScreenSize.x * ((float)windBitmap.getHeight() / windBitmap.getWidth()));
        // A recycled bitmap is not drawn, but the bounds are still updated.
        if (!windBitmap.isRecycled()) {
            canvas.drawBitmap(windBitmap, null, bounds, paint);
        }
    }
}
