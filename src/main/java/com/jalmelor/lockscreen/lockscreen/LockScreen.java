package com.jalmelor.lockscreen.lockscreen;

import android.content.Context;
import android.view.LayoutInflater;

import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.EventBundle;

/**
 * Holds the lock window. It shows when the screen turns off (event ACTION_SCREEN_OFF) while the
 * locker is on. Levels: 0 unlocked (the window leaves with its animation), 1 locked (shown), 4
 * disabled (the window leaves at once).
 */
public class LockScreen implements NotificationObserver {
    public static final int LEVEL_UNLOCKED = 0;
    public static final int LEVEL_LOCKED = 1;
    public static final int LEVEL_DISABLED = 4;

    private final LockScreenWindow window;
    private int level = LEVEL_UNLOCKED;

    public LockScreen(Context context) {
        window = (LockScreenWindow) LayoutInflater.from(context).inflate(R.layout.lock_screen_window, null);
        NotificationCenter.addObserver("ACTION_SCREEN_OFF", this);
    }

    @Override
    public void onReceive(String name, EventBundle bundle) {
        if (LockScreenSettings.shouldShowLocker()) {
            show();
        }
    }

    public void show() {
        setLevel(LEVEL_LOCKED);
    }

    public void hide() {
        setLevel(LEVEL_UNLOCKED);
    }

    public void setLevel(int level) {
        this.level = level;
        if (level == LEVEL_LOCKED) {
            window.show();
        } else {
            window.hide(level == LEVEL_DISABLED);
        }
    }

    public void setProgress(float brightness) {
        window.onBrightnessChanged(brightness);
    }

    public boolean isShowing() {
        return window.isShown();
    }

    public boolean isLocked() {
        return level == LEVEL_LOCKED && window.isShown();
    }

    public void destroy() {
        NotificationCenter.removeObserver(this);
        window.hide(true);
    }
}
