/*
 * Adapts a theme whose view is inflated from this app's own resources to the
 * IThemeAnimationContainerState contract. loadThemeView inflates a ThemeLayout into the container,
 * and the lifecycle callbacks and hasPackedLayout then delegate straight to it. Each of them does
 * nothing, or returns false, while no view has been loaded.
 */
package com.jalmelor.lockscreen.theme;

import android.os.Handler;
import android.view.LayoutInflater;

public class LayoutThemeState implements IThemeAnimationContainerState {

    private ThemeContainer container;
    private ThemeLayout themeView;
    private ThemeInfo themeInfo;

    public LayoutThemeState(ThemeContainer container, ThemeInfo themeInfo) {
        this.container = container;
        this.themeInfo = themeInfo;
    }

    @Override
    public void loadThemeView() {
        int layoutId = ThemeManager.getInstance().getThemeLayoutId(themeInfo);
        if (layoutId == 0) {
            // A theme without its own frame_theme_ layout shows the default theme's layout.
            layoutId = ThemeManager.getInstance().getThemeLayoutId(ThemeManager.getInstance().getDefaultTheme());
        }
        // With attachToRoot false, the inflater builds layout params from the container without
        // attaching the view; the view is added explicitly two lines below. The cast requires the
        // layout's root element to be a ThemeLayout.
        themeView = (ThemeLayout) LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        themeView.setOnClickListener(container);
        container.addView(themeView);
    }

    @Override
    public void onThemeAdded() {
        if (themeView != null) {
            themeView.onThemeAdded();
        }
    }

    @Override
    public void onThemeRemoved() {
        if (themeView != null) {
            themeView.onThemeRemoved();
        }
    }

    @Override
    public void onThemePacked() {
        if (themeView != null) {
            themeView.onThemePacked();
        }
    }

    @Override
    public void onThemeUnpacked() {
        if (themeView != null) {
            themeView.onThemeUnpacked();
        }
    }

    @Override
    public boolean hasPackedLayout() {
        if (themeView != null) {
            return themeView.hasPackedLayout();
        }
        return false;
    }

    @Override
    public void setReportHandler(Handler handler) {
    }

}
