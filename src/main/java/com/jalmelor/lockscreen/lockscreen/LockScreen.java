package com.jalmelor.lockscreen.lockscreen;

import android.content.Context;
import android.view.LayoutInflater;

import com.screen.lock.theme.wallpaper.R;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.EventBundle;

/**
 * The lock screen: its window (LockScreenWindow), shown whenever the screen goes off and hidden on unlock.
 * Levels: 1 locked (shown), 0 unlocked (window leaves with its animation), 4 locker disabled (window removed
 * at once).
 */
public class LockScreen {
    private final LockScreenWindow window;
    private int level;

    private final NotificationObserver screenOffObserver = new NotificationObserver() {
        @Override
        public void onReceive(String name, EventBundle bundle) {
            show();
        }
    };

    public LockScreen(Context context) {
        window = (LockScreenWindow) LayoutInflater.from(context).inflate(R.layout.layout_lock_screen_window, null);
        NotificationCenter.addObserver("ACTION_SCREEN_OFF", screenOffObserver);
    }

    public void destroy() {
        NotificationCenter.removeObserver(screenOffObserver);
        window.hide(true);
    }

    public void show() {
        level = 1;
        window.show();
    }

    /** Removes the window at once. */
    public void hide() {
        level = 0;
        window.hide(true);
    }

    public void setProgress(float brightness) {
        window.onBrightnessChanged(brightness);
    }

    public void setLevel(int level) {
        this.level = level;
        if (level == 1) {
            window.show();
        } else if (level == 0) {
            window.hide(false);
        } else if (level == 4) {
            window.hide(true);
        }
    }

    public boolean isShowing() {
        return window.isShown();
    }

    /** Shown and not unlocked yet. */
    public boolean isLocked() {
        return window.isShown() && level != 0;
    }
}
