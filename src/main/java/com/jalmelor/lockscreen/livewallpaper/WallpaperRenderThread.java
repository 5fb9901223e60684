/*
 * Draws a background bitmap onto a wallpaper surface from its own thread. The constructor decodes
 * the bitmap and sets the paused state, so nothing continues until the engine resumes it. run
 * takes the canvas, draws one center-cropped frame and posts it, then waits on this object's
 * monitor if paused is still set. pause, resumeRunning, stopRunning and setScreenSize each change
 * a field and then call notify under that same monitor, which wakes the wait. The crop uses
 * screenWidth and screenHeight, so they should be set before the frame is drawn.
 */
package com.jalmelor.lockscreen.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperRenderThread extends Thread {
    private SurfaceHolder surfaceHolder;
    private Context context;
    /**
     * Time of the previous draw in ms, written at the end of drawBackground.
     */
    private long lastDrawTime;
    private boolean running;
    private boolean paused;
    /**
     * Set under this object's monitor when a setter changes the state; cleared by run.
     */
    private boolean changed;
    private int screenWidth;
    private int screenHeight;

    private Bitmap background;
    private List<Object> items;

    public WallpaperRenderThread(SurfaceHolder holder, Context context) {
        super();
        this.surfaceHolder = holder;
        this.context = context;
        // Nothing is drawn until the wallpaper becomes visible (resumeRunning).
        this.paused = true;
        // Set here, not in run, so that a stopRunning before the thread starts is kept.
        this.running = true;
        items = new ArrayList<>();
        background = BitmapFactory.decodeResource(context.getResources(), R.drawable.setting_wallpaper_background);
    }

    public void pause() {
        paused = true;
        synchronized (this) {
            changed = true;
            this.notify();
        }
    }

    public void resumeRunning() {
        paused = false;
        synchronized (this) {
            changed = true;
            this.notify();
        }
    }

    public void stopRunning() {
        running = false;
        synchronized (this) {
            changed = true;
            this.notify();
        }
    }

    @Override
    public void run() {
        // Draws a frame whenever the size is known and the wallpaper is shown, then waits for the
        // next change (size, visibility, stop).
        while (running) {
            Canvas canvas = null;
            try {
                // The finally block posts the canvas even if drawing throws, but only when a canvas
                // was obtained.
                canvas = screenHeight > 0 && !paused ? surfaceHolder.lockCanvas(null) : null;
                if (canvas != null) {
                    synchronized (surfaceHolder) {
                        drawBackground(canvas);
                    }
                }
            } finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            synchronized (this) {
                if (running && !changed) {
                    try {
                        wait();
                    } catch (Exception e) {
                    }
                }
                changed = false;
            }
        }
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        synchronized (this) {
            changed = true;
            this.notify();
        }
    }

    /**
     * Draws the background bitmap center-cropped to the screen's aspect ratio.
     */
    private void drawBackground(Canvas canvas) {
        final long nowTime = System.currentTimeMillis();
        final long deltaTime = nowTime - lastDrawTime;
        RectF out = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        int bw = background.getWidth();
        int bh = background.getHeight();
        // Example: a 1000x800 bitmap on a 1080x1920 screen gives sxr 0.5625; 1.25 > 0.5625, so sw
        // = 450 and sh = 800, bx = 275 and by = 0, giving source rect (275,0,725,800).
        float sxr = (float)screenWidth / (float)screenHeight;
        int sw = bw;
        int sh = bh;
        // A bitmap wider than the screen ratio is trimmed in width; otherwise it is trimmed in
        // height.
        if (((float)bw/(float)bh) > sxr) {
            sw = (int)((float)bh * sxr);
        } else {
            sh = (int)((float)bw / sxr);
        }
        int bx = (bw - sw)/2;
        int by = (bh - sh)/2;

        // The margins are equal on both sides, so the right and bottom edges are bw - bx and bh -
        // by.
        Rect so = new Rect(bx, by, bw - bx, bh - by);
        canvas.drawBitmap(background, so, out, null);
        lastDrawTime = nowTime;
    }
}
