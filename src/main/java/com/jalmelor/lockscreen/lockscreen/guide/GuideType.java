/*
 * Lists the guide kinds. Each guide class shown sets one of them in its constructor, and
 * GuideManager uses them to choose and gate guides and as keys for per-type settings such as
 * appear counts and dismiss times.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

public enum GuideType {

    TYPE_UNDEFINED,
    TYPE_NOTIFICATION,
    TYPE_INTRUDER_SHOT,
    TYPE_DAILY_WALLPAPER_GUIDE,
    TYPE_CHARGE_GUIDE_VIEW,
    TYPE_CLOSE_SYS_LOCK_GUIDE,
    TYPE_AD_VIEW,
    TYPE_CHARGING_VIEW,
    TYPE_REMIND_THEME_GUIDE,
    TYPE_NEW_THEME_GUIDE,
    TYPE_MUSIC_CONTROL,
    TYPE_EXTREME_WEATHER,
    TYPE_LIGHT_SCROLLER,
    TYPE_CLEAN_APPS;

    /**
     * Number of constants, 14 here. It follows any addition or removal.
     */
    public static final int typeCount = GuideType.values().length;
}
