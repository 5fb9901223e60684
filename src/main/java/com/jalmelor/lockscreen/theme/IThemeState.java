package com.jalmelor.lockscreen.theme;

import android.os.Handler;

/**
 * Lifecycle of a theme view on the lock screen: added, removed, packed (notifications shown) and
 * unpacked.
 */
public interface IThemeState {
    void onThemeAdded();

    void onThemeRemoved();

    void onThemePacked();

    void onThemeUnpacked();

    boolean hasPackedLayout();

    void setReportHandler(Handler handler);
}
