/*
 * Adapts a theme whose view comes from ThemeLoader to the IThemeAnimationContainerState contract
 * that ThemeContainer uses. loadThemeView must run first, because it fills themeView. Each later
 * lifecycle callback is passed to that view by method name through ThemeLoader.invokeNoArgMethod.
 */
package com.jalmelor.lockscreen.theme;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class FrameThemeState implements IThemeAnimationContainerState {

    private ThemeContainer container;
    private View themeView;
    private ThemeInfo themeInfo;

    public FrameThemeState(ThemeContainer container, ThemeInfo themeInfo) {
        this.container = container;
        this.themeInfo = themeInfo;
    }

    @Override
    public void loadThemeView() {
        // The layout is looked up by name, frame_theme_ followed by the theme name, in the package
        // the ThemeInfo reports. A null result leaves themeView null and adds nothing to the
        // container.
        themeView = ThemeLoader.inflatePluginLayout(themeInfo.getPackageNameOrDefault(), "frame_theme_"
                + themeInfo.getName(), container);
        if (themeView != null) {
            themeView.setOnClickListener(container);
            container.addView(themeView);
            // The report handler is built on the main looper, so messages from the loaded view are
            // handled on the UI thread.
            ThemeLoader.setPluginReportHandler(themeView, new ReportHandler(Looper.getMainLooper()));
        }
    }

    @Override
    public void onThemeAdded() {
        ThemeLoader.invokeNoArgMethod(themeView, "onThemeAdded");
    }

    @Override
    public void onThemeRemoved() {
        ThemeLoader.invokeNoArgMethod(themeView, "onThemeRemoved");
    }

    @Override
    public void onThemePacked() {
        ThemeLoader.invokeNoArgMethod(themeView, "onThemePacked");
    }

    @Override
    public void onThemeUnpacked() {
        ThemeLoader.invokeNoArgMethod(themeView, "onThemeUnpacked");
    }

    @Override
    public boolean hasPackedLayout() {
        // With no loaded view there is nothing to ask, so the answer is false.
        if (themeView == null) {
            return false;
        }
        return (Boolean) ThemeLoader.invokeNoArgMethod(themeView, "hasPackedLayout");
    }

    @Override
    public void setReportHandler(Handler handler) {
    }

}
