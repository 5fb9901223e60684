/*
 * A bottom bar of four tabs that can slide below its own bottom edge and back, and that turns all
 * of its tabs' clickability off or on together.
 */
package com.jalmelor.lockscreen.setting.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.screen.lock.theme.wallpaper.R;

public class SettingMainTabView extends RelativeLayout {
    private View[] tabs = new View[4];
    /**
     * Holds the target state, not the current position; hide and show return at once if it already
     * matches.
     */
    private boolean visible = true;
    private ObjectAnimator animator;

    public SettingMainTabView(Context context) {
        super(context);
    }

    public SettingMainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabs[0] = findViewById(R.id.tab_wallpaper);
        tabs[1] = findViewById(R.id.tab_theme);
        tabs[2] = findViewById(R.id.tab_password);
        tabs[3] = findViewById(R.id.tab_setting);
    }

    public void hide() {
        if (visible) {
            visible = false;
            // Cancelling the running slide first lets the new one start from wherever the bar is,
            // so hiding partway through a show reverses smoothly.
            clearAnimation();
            if (animator != null) {
                animator.cancel();
            }

            // Moves down by the bar's own height from the current offset, out of view.
            ObjectAnimator translate = ObjectAnimator.ofFloat(this, TRANSLATION_Y, getTranslationY(), getHeight());
            animator = translate;
            translate.setDuration(300);
            translate.setInterpolator(new AccelerateInterpolator());
            translate.start();
        }
    }

    public void show() {
        if (!visible) {
            visible = true;
            clearAnimation();
            if (animator != null) {
                animator.cancel();
            }

            ObjectAnimator translate = ObjectAnimator.ofFloat(this, TRANSLATION_Y, getTranslationY(), 0);
            animator = translate;
            translate.setDuration(300);
            translate.setInterpolator(new AccelerateInterpolator());
            translate.start();
        }
    }

    public void disableTabs() {
        // Needs onFinishInflate to have filled tabs; each slot holds the view with that tab's id.
        for (View tab : tabs) {
            tab.setClickable(false);
        }
    }

    public void enableTabs() {
        for (View tab : tabs) {
            tab.setClickable(true);
        }
    }
}
