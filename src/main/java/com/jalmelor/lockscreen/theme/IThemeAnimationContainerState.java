package com.jalmelor.lockscreen.theme;

/**
 * How a ThemeContainer gets its theme view: from a layout of this app or from a plugin package.
 */
public interface IThemeAnimationContainerState extends IThemeState {
    void loadThemeView();
}
