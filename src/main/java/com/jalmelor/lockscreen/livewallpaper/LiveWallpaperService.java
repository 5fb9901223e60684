/*
 * Live wallpaper service in which each engine owns one WallpaperRenderThread and maps its
 * lifecycle callbacks onto that thread. Surface creation starts the thread, surface size changes
 * pass the new size to it, visibility changes call resumeRunning or pause, and surface destruction
 * stops the thread and waits for it to end. The thread is built in the engine constructor, so it
 * exists before any of these callbacks run.
 */
package com.jalmelor.lockscreen.livewallpaper;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class LiveWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new LiveWallpaperEngine();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class LiveWallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private WallpaperRenderThread renderer;

        LiveWallpaperEngine() {
            super();
            SurfaceHolder holder = this.getSurfaceHolder();
            // Built with this engine's surface holder; it is not started here but only in
            // onSurfaceCreated.
            renderer = new WallpaperRenderThread(holder, getApplicationContext());
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the thread here too, in addition to the stop in onSurfaceDestroyed.
            renderer.stopRunning();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                renderer.resumeRunning();
            } else {
                renderer.pause();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            renderer.setScreenSize(width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // A thread runs once: a surface created again gets a new one.
            if (renderer.getState() != Thread.State.NEW) {
                renderer = new WallpaperRenderThread(holder, getApplicationContext());
            }
            renderer.start();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            boolean retry = true;
            // stopRunning clears the running flag and notifies the thread, waking it if it is
            // waiting so that join can return.
            renderer.stopRunning();
            // Wait until the render thread has finished
            while (retry) {
                // An interrupt only repeats the join, so the loop ends only once the thread has
                // finished.
                try {
                    renderer.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }
    }
}
