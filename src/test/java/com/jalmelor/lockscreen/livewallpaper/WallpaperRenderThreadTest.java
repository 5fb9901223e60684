package com.jalmelor.lockscreen.livewallpaper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The live wallpaper's render thread draws the background once the wallpaper is shown and its size is known, and
 * again on each change, and it ends on a stop, even one that comes before it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperRenderThreadTest {
    private final AtomicInteger frames = new AtomicInteger();
    private volatile Bitmap surface;
    /** The part of the background that the last frame shows. */
    private volatile Rect shown;

    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(surface) {
                @Override
                public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                    shown = src;
                    super.drawBitmap(bitmap, src, dst, paint);
                }
            };
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames.incrementAndGet();
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, surface.getWidth(), surface.getHeight());
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    };

    private void waitForFrames(int count) throws InterruptedException {
        for (int i = 0; i < 200 && frames.get() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, frames.get());
    }

    @Test
    public void drawsTheBackgroundWhenShownAndAgainOnEachResize() throws Exception {
        surface = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        WallpaperRenderThread renderer = new WallpaperRenderThread(holder, RuntimeEnvironment.getApplication());
        renderer.start();
        renderer.setScreenSize(90, 160);
        Thread.sleep(100);
        assertEquals(0, frames.get());

        renderer.resumeRunning();
        waitForFrames(1);
        // The 48x48 background cut to the screen's 9:16, from its centre.
        assertEquals(new Rect(10, 0, 38, 48), shown);

        surface = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        renderer.setScreenSize(160, 90);
        waitForFrames(2);
        assertEquals(new Rect(0, 10, 48, 38), shown);

        renderer.stopRunning();
        renderer.join(2000);
        assertEquals(Thread.State.TERMINATED, renderer.getState());

        // A surface destroyed as soon as it is made: the stop comes before the thread runs.
        WallpaperRenderThread stoppedEarly = new WallpaperRenderThread(holder, RuntimeEnvironment.getApplication());
        stoppedEarly.stopRunning();
        stoppedEarly.start();
        stoppedEarly.join(2000);
        assertEquals(Thread.State.TERMINATED, stoppedEarly.getState());
    }
}
