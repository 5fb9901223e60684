/*
 * Base for lock-screen guides: a subclass constructor sets type and id, and each of the three
 * callbacks logs the event and, for the seven types isSupportedType lists, finishes the guide by
 * bumping its appear count, storing its dismiss time and telling GuideManager. Guides hash and
 * compare by the low 32 bits of id.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;

public abstract class BaseGuide {
    /**
     * Ids sit just below Long.MAX_VALUE, so the int cast in hashCode keeps only small negatives:
     * undefinedId gives -1001, musicId -2001, baseId -3001 and lightScrollerId -3006, and each
     * stays distinct.
     */
    protected static long undefinedId = Long.MAX_VALUE - 1000;
    protected static long musicId = Long.MAX_VALUE - 2000;
    protected static long baseId = Long.MAX_VALUE - 3000;
    protected static long idSlot1 = baseId - 1;
    protected static long idSlot2 = baseId - 2;
    protected static long idSlot3 = baseId - 3;
    protected static long idSlot4 = baseId - 4;
    protected static long lightScrollerId = baseId - 5; //light scroller
    protected static long idSlot6 = baseId - 6;
    protected static long newThemeId = baseId - 7; //new theme
    protected static long remindThemeId = baseId - 8; //remind theme

    /**
     * getCounterValue indexes this by GuideType ordinal and counterNames by GuideConfigKey
     * ordinal, so entries must follow each enum's declaration order; an ordinal with no entry
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] guideTypeNames = {
            "Undefined",
            "Notification",
            "IntruderShot",
            "DailyWallpaper",
            "Charge",
            "CloseSysLock",
            "ADView",
            "ChargingView",
            "RemindTheme",
            "NewTheme",
            "MusicControl",
            "ExtremeWeather",
            "LightScroller",
            "CleanApps",
    };

    public static final String[] counterNames = {
            "AppearCount",
            "AppearInterval",
            "ConflictDelayTimes",
            "InstallInterval",
            "UnlockTimes",
            "AutoDismissTimes",
    };

    protected long id = 0l;
    /**
     * The subclass constructor must set this before any callback runs, since each callback calls
     * type.toString() for its log line.
     */
    protected GuideType type;
    protected boolean enabled = true;

    public long getId() {
        return id;
    }

    public GuideType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onOpen() {
        Logger.debug("guide_log", type.toString() + " info open!");
        if (isSupportedType(type)) {
            finishGuide();
        }
    }


    public void onDismiss() {
        Logger.debug("guide_log", type.toString() + " info dismiss!");
        if (isSupportedType(type)) {
            finishGuide();
        }
    }

    public void onAutoDismiss() {
        Logger.debug("guide_log", type.toString() + " info auto dismiss!");
        if (isSupportedType(type)) {
            finishGuide();
        }
    }

    private void finishGuide() {
        LockScreenSettings.increaseGuideAppearCount(type);
        LockScreenSettings.setGuideDismissTime(type);
        GuideManager.getInstance().markGuideFinished();
    }

    @Override public int hashCode() {
        return (int) id;
    }

    /**
     * Equality is by hashCode alone, so any two guides whose ids share the low 32 bits are equal,
     * such as two RemindThemeGuide instances.
     */
    @Override public boolean equals(Object o) {
        return this.hashCode() == o.hashCode();
    }

    /**
     * Reads Application/NotificationGuide/<type name>/<counter name>; for the type at ordinal 4
     * and the key at ordinal 0 the path ends in Charge/AppearCount.
     */
    public static int getCounterValue(GuideType type, GuideConfigKey key) {
        return ConfigManager.getInt(10800, new String[]{"Application", "NotificationGuide", guideTypeNames[type.ordinal()], counterNames[key.ordinal()]});
    }

    private boolean isSupportedType(GuideType type) {
        return type == GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE || type == GuideType.TYPE_DAILY_WALLPAPER_GUIDE
                || type == GuideType.TYPE_CHARGE_GUIDE_VIEW || type == GuideType.TYPE_LIGHT_SCROLLER
                || type == GuideType.TYPE_EXTREME_WEATHER || type == GuideType.TYPE_NEW_THEME_GUIDE
                || type == GuideType.TYPE_REMIND_THEME_GUIDE;

    }
}
