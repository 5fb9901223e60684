package com.jalmelor.lockscreen.lockscreen.quickapp;

import android.graphics.drawable.Drawable;

import com.jalmelor.lockscreen.AppInfo;

/**
 * An installed app in the A-Z grid.
 */
class AppListItem extends QuickAppItem {
    private final AppInfo appInfo;

    AppListItem(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * 'A' to 'Z', or '#' for a name that starts otherwise.
     */
    char getFirstLetter() {
        return appInfo.getFirstLetter();
    }

    Drawable getIcon() {
        return appInfo.getIcon();
    }

    String getName() {
        return appInfo.getName();
    }

    String getPackageName() {
        return appInfo.getPackageName();
    }

    @Override
    int getItemType() {
        return TYPE_APP;
    }
}
