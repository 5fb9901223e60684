/*
 * Holds one process-wide controller that owns at most one LockScreen at a time: start creates it,
 * stop destroys it, and the other calls forward show, hide, level and brightness changes to it.
 * While no lock screen exists, every forwarding call does nothing and both queries return false,
 * so callers can use the controller before start or after stop.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.content.Context;

import com.jalmelor.lockscreen.SystemSettingManager;

public class LockScreenController implements SystemSettingManager.BrightnessListener{
    private static LockScreenController instance;
    private Context context;

    private LockScreen lockScreen;

    /**
     * Only the first call creates the instance, and contexts passed on later calls are ignored.
     */
    public static void init(Context ctx) {
        if (null == instance) {
            instance = new LockScreenController(ctx);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static LockScreenController getInstance() {
        return instance;
    }

    private LockScreenController(Context appContext) {
        context = appContext;
    }

    public synchronized void start() {
        if (lockScreen == null) {
            lockScreen = new LockScreen(context);
        }
    }

    public synchronized void stop() {
        if (lockScreen != null) {
            lockScreen.destroy();
            lockScreen = null;
        }
    }

    /**
     * Brightness level is shown as the lock screen's progress value.
     */
    @Override
    public void onBrightnessChanged(float level) {
        if (lockScreen != null) {
            lockScreen.setProgress(level);
        }
    }

    public void show() {
        if (lockScreen != null) {
            lockScreen.show();
        }
    }

    /**
     * true maps to level 1 and false to level 0.
     */
    public void setFlag(boolean showLockScreen) {
        if (showLockScreen) {
            setLevel(1);
        } else {
            setLevel(0);
        }
    }

    public void setLevel(int level){
        if (lockScreen != null) {
            lockScreen.setLevel(level);
        }
    }

    public void hide() {
        if (lockScreen != null) {
            lockScreen.hide();
        }
    }

    public boolean isShowing() {
        if (null == lockScreen) {
            return false;
        }
        return lockScreen.isShowing();
    }

    public boolean isLocked() {
        if (null == lockScreen) {
            return false;
        }
        return lockScreen.isLocked();
    }
}
