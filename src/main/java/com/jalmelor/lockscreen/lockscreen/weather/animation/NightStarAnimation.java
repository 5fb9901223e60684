/*
 * Draws a night sky of star bitmaps that sit on a shallow arch across the screen, drift left with
 * the animator and fade in and out one after another. The constructor lays out one star per grid
 * cell, derives the arch coefficients from the screen width, and wires the animator so each update
 * stores the scroll fraction in offset and invalidates the view. drawAnimatedFrame then wraps each
 * star's x by that offset, advances its fade state and places it on the arch, while
 * drawStaticFrame draws the arch without scrolling or fading. start() must be called to run the
 * animator and set the clock that star delays count from.
 */
package com.jalmelor.lockscreen.lockscreen.weather.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.LinearInterpolator;

import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 天气详情页,夜晚星星动画。星星在一条抛物线上依次亮起。抛物线y = a * x * x + b * x + c;
 *
 */
public class NightStarAnimation extends WeatherAnimation {

    // 星星的布局信息
    private int rows = 4; // 4行
    private int columns = 5; // 5列
    private int layers = 1; // 1层
    /**
     * Evaluated at field initialization, so it is 4 * 5 * 1 = 20 stars, one per grid cell.
     */
    private int starCount = columns * rows * layers;
    private List<Star> stars;
    private int margin;
    private long startTime;// 动画开始时间

    // 抛物线计算
    private float curveA; // 抛物线参数
    private float curveB;
    private float baseY; // 抛物线常数项
    private int screenWidth;

    // apply by constructor
    private Bitmap starLeftLarge;
    private Bitmap starRightLarge;
    private Bitmap starLeftMedium;
    private Bitmap starRightMedium;
    private Bitmap starLeftSmall;
    private Bitmap starRightSmall;
    private Bitmap[] starBitmaps;

    private static int STAR_SPACING; // 星星区域的上边界
    private static int STAR_RANGE; // 星星区域的下边界

    /**
     * 用于整体星星滑动。
     */
    private Float offset;


    public NightStarAnimation(WeatherAnimView weatherdAnimView) {
        super(weatherdAnimView);

        stars = new ArrayList<Star>(starCount);
        margin = DisplayUtils.dpToPx(weatherdAnimView.getContext(), 100.0f);
        STAR_SPACING = DisplayUtils.dpToPx(weatherdAnimView.getContext(), 100.0f);
        STAR_RANGE = DisplayUtils.dpToPx(weatherdAnimView.getContext(), 300.0f);

        starLeftLarge = WeatherBitmaps.getBitmap(R.drawable.weather_detail_night_bg_star_left_l);
        starRightLarge = WeatherBitmaps.getBitmap(R.drawable.weather_detail_night_bg_star_right_l);
        starLeftMedium = WeatherBitmaps.getBitmap(R.drawable.weather_detail_night_bg_star_left_m);
        starRightMedium = WeatherBitmaps.getBitmap(R.drawable.weather_detail_night_bg_star_right_m);
        starLeftSmall = WeatherBitmaps.getBitmap(R.drawable.weather_detail_night_bg_star_left_s);
        starRightSmall = WeatherBitmaps.getBitmap(R.drawable.weather_detail_night_bg_star_right_s);
        starBitmaps = new Bitmap[]{
                starLeftLarge,
                starRightLarge,
                starLeftMedium,
                starRightMedium,
                starLeftSmall,
                starRightSmall
        };
        screenWidth = DisplayUtils.getScreenWidth(weatherdAnimView.getContext());
        // With curveB = -curveA * W the curve is y = a*x*(x-W) + c: it equals c at both edges and
        // is smallest at x = W/2, where y = c - a*W*W/4 = c - margin/3, so stars in the middle are
        // raised by a third of margin; e.g. W = 1080 px and margin = 300 px give a ≈ 0.000343 and
        // a 100 px lift.
        curveA = (float) margin * 4 / (screenWidth * 3 * screenWidth);
        curveB = -curveA * screenWidth;
        baseY = STAR_RANGE;

        initStars();

        animator.setDuration(40000); //40s滑动一整个屏幕。
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                // Stores the animator's fraction for drawAnimatedFrame, which multiplies it by the
                // screen width to get the horizontal shift.
                offset = (Float) valueAnimator.getAnimatedValue();
                view.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // On each repeat every star's y is put back to the row height it was created with.
                super.onAnimationRepeat(animation);
                // animation repeat把星星的初始位置设置回来。
                for (Star star : stars)
                    star.y = star.originY;
            }
        });

    }

    private void initStars() {
        Random random = new Random();
        int singleWidth = screenWidth / columns;
        // The band between STAR_SPACING and STAR_RANGE (200dp) is split into 4 rows; at 3 px per
        // dp that is 600 px, so each cell is 150 px tall and W/5 wide.
        int singleHeight = (STAR_RANGE - STAR_SPACING) / rows;

        for (int i = 0; i < starCount; i++) {
            int index = i / layers;
            int js = index % columns;
            // With one layer index equals i, so star 7 falls in column 2, row 1, and gets a random
            // point inside that cell, e.g. y in [450, 600) at 3 px per dp.
            int is = index / columns;
            int x = random.nextInt(singleWidth) + js * singleWidth;
            int y = random.nextInt(singleHeight) + STAR_SPACING + is * singleHeight;
            int topBound = 6;
            int lowerBound = 4;
            // Gives 4 (fading in from full alpha) or 5 (fading out from zero), because nextInt(2)
            // returns 0 or 1 and 4 is added. Star sets its alpha from this.
            int initialPhase = random.nextInt(topBound - lowerBound) + lowerBound;
            int bitmapIndex = random.nextInt(starBitmaps.length);
            // Delay is 0, 1000 or 2000 ms before the first fade; fadeStep of 4 to 6 alpha units
            // per frame makes a full fade last 43 to 64 frames.
            long delay = random.nextInt(3) * 1000;
            int fadeStep = random.nextInt(3) + 4;
            Star star = new Star(x, y, bitmapIndex, initialPhase, delay, fadeStep);
            stars.add(star);
        }
    }

    @Override
    public void start() {
        // This class's own startAnimation is empty, so the animator is launched here through the
        // base implementation, and the star delays are measured from the time recorded next.
        super.startAnimation();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void startAnimation() {
        // nothing
    }

    @Override
    public void drawBackgroundFrame(Canvas canvas) {
        // nothing
    }

    @Override
    public void drawStaticFrame(Canvas canvas) {
        for (int i = 0; i < starCount; i++) {
            Star star = stars.get(i);
            // Because baseY equals STAR_RANGE this reduces to originY + a*x*(x-W), so each star
            // keeps its row height at the edges and is lifted toward the center; x = 270 on a 1080
            // px screen lifts it about 75 px.
            star.y = curveA * star.x * star.x + curveB * star.x + baseY - (STAR_RANGE - star.originY);
            if (!starBitmaps[star.bitmapIndex].isRecycled()) {
                canvas.drawBitmap(starBitmaps[star.bitmapIndex], star.x, star.y, paint);
            }
        }
    }

    @Override
    public void drawAnimatedFrame(Canvas canvas) {
        // Elapsed ms since start(); a star's fade only advances once this exceeds its delay, so
        // after 2 s the delays hold nothing back.
        long currentTime = System.currentTimeMillis() - startTime;
        for (int i = 0; i < starCount; i++) {
            Star star = stars.get(i);
            // Shifts left by the offset fraction of the screen and wraps negatives to the right
            // edge; x = 100, W = 1080, offset 0.5 gives -440, wrapped to 640.
            star.wrappedX = star.x - screenWidth * offset;
            if (star.wrappedX < 0) {
                star.wrappedX += screenWidth;
            }

            // Fade cycle: phase 5 lowers alpha to 0 then switches to 4, phase 4 raises it to 255
            // then reset() parks the star in phase 0.
            if (star.phase == 5 && currentTime > star.delay) {
                star.alpha -= star.fadeStep;
                if (star.alpha <= 0) {
                    star.alpha = 0;
                    star.phase = 4;
                }
            } else if (star.phase == 4 && currentTime > star.delay) {
                star.alpha += star.fadeStep;
                if (star.alpha >= 255) {
                    star.alpha = 255;
                    star.reset();
                }
            }

            // A star reset earlier in this same frame ticks here too, so it stays at full
            // brightness for 20 frames counting this one, then starts fading out.
            if (star.phase == 0 && star.tick()) {
                star.phase = 5;
            }

            paint.setAlpha((int) (star.alpha * alphaScale));
            // Same arch as drawStaticFrame but computed from the wrapped x, so stars follow the
            // curve while they scroll.
            star.y = curveA * star.wrappedX * star.wrappedX + curveB * star.wrappedX + baseY - (STAR_RANGE - star.originY);
            if (!starBitmaps[star.bitmapIndex].isRecycled()) {
                canvas.drawBitmap(starBitmaps[star.bitmapIndex], star.wrappedX, star.y, paint);
            }

        }
    }

    private class Star {
        public float x;
        public float y;
        public float originY;// star动画，退场后，归到初始位置。
        public float wrappedX; // 随滑动偏移并循环后的X
        public int bitmapIndex;
        public int phase; //0: 等待  4: 渐显  5: 渐隐
        public int alpha;
        private int lifeCounter;
        public long delay;
        public int fadeStep;

        public Star(float x, float y, int bitmapIndex, int phase, long delay, int fadeStep) {
            this.x = x;
            this.originY = y;
            this.y = y;
            this.wrappedX = x;
            this.bitmapIndex = bitmapIndex;
            this.phase = phase;
            this.delay = delay;
            this.fadeStep = fadeStep;
            // A phase-5 star starts at alpha 0, so its first fade-out step clamps and turns it
            // into a fade-in; a phase-4 star starts at 255, so its first fade-in step clamps and
            // sends it to the hold.
            if (phase == 5)
                alpha = 0;
            else
                alpha = 255;
        }

        public void reset() {
            phase = 0;
            lifeCounter = 20;
        }

        /**
         * Returns true only on the call that brings the counter from 1 to 0; the caller leaves
         * phase 0 at that moment.
         */
        public boolean tick() {
            lifeCounter--;
            if (lifeCounter == 0)
                return true;
            return false;
        }
    }
}
