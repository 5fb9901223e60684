/*
 * Hosts the lock-screen theme view, built by FrameThemeState for type 2 themes and
 * LayoutThemeState otherwise, plus an optional packed view whose clicks go to an
 * OnThemeClickListener. It listens to ThemeManager and on a theme change clears its children and
 * rebuilds from the current theme. Each notify method passes its event to the state first, then to
 * the packed view when the state has one.
 */
package com.jalmelor.lockscreen.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.lockscreen.NotificationController;
import com.screen.lock.theme.wallpaper.R;

public class ThemeContainer extends RelativeLayout implements View.OnClickListener {
    private IThemeAnimationContainerState animationState;

    private ThemeLayout packedView;
    private OnThemeClickListener clickListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public ThemeContainer(Context context) {
        super(context);
        initThemeView();

        // Every theme change removes all children and rebuilds, including the packed view.
        ThemeManager.getInstance().addThemeChangeListener(new ThemeManager.ThemeChangeListener() {
            @Override
            public void onThemeChanged(final ThemeInfo themeInfo) {
                removeAllViews();
                refreshTheme();
            }
        });
    }

    public ThemeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThemeView();

        ThemeManager.getInstance().addThemeChangeListener(new ThemeManager.ThemeChangeListener() {
            @Override
            public void onThemeChanged(final ThemeInfo themeInfo) {
                removeAllViews();
                refreshTheme();
            }
        });
    }

    private void initThemeView() {
        ThemeInfo info = ThemeManager.getInstance().loadCurrentTheme();
        if (info.getType() == 2) {
            animationState = new FrameThemeState(this, info);
        } else {
            animationState = new LayoutThemeState(this, info);
        }

        animationState.loadThemeView();
        if (animationState.hasPackedLayout()) {
            // Inflated without attaching so the layout's own params apply, then added after the
            // state has loaded its view, so it draws above children added earlier.
            packedView = (ThemeLayout) LayoutInflater.from(getContext()).inflate(R.layout.frame_theme_packed, this, false);
            packedView.setOnClickListener(this);
            addView(packedView);
        }
    }

    private void refreshTheme() {
        initThemeView();

        // Posting to the main looper runs the notification refresh and notifyThemeAdded after the
        // current message finishes, once the rebuild is done.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NotificationController.getInstance().isShowing()) {
                    NotificationController.getInstance().showNotifications(true);
                }

                notifyThemeAdded();
            }
        });
    }

    public void notifyThemeAdded() {
        if (animationState == null) return;
        animationState.onThemeAdded();

        if (animationState.hasPackedLayout()) {
            packedView.onThemeAdded();
        }
    }

    public void notifyThemeRemoved() {
        if (animationState == null) return;
        animationState.onThemeRemoved();

        if (animationState.hasPackedLayout()) {
            packedView.onThemeRemoved();
        }
    }

    public void notifyThemePacked() {
        if (animationState == null) return;
        animationState.onThemePacked();

        if (animationState.hasPackedLayout()) {
            packedView.onThemePacked();
        }
    }

    public void notifyThemeUnpacked() {
        if (animationState == null) return;
        animationState.onThemeUnpacked();

        if (animationState.hasPackedLayout()) {
            packedView.onThemeUnpacked();
        }
    }

    public void setOnThemeClickListener(OnThemeClickListener listener) {
        clickListener = listener;
        // animationState is set by the constructor, so it is non-null here; this only sets the
        // packed view's click target again.
        if (animationState.hasPackedLayout() && packedView != null) {
            packedView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view is ignored; any click on the packed view reaches the listener.
        if (clickListener != null) clickListener.onClick();
    }

    public interface OnThemeClickListener {
        void onClick();
    }
}
