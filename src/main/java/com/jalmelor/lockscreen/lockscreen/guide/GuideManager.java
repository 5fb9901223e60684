/*
 * Picks at most one guide to show and tracks it until it is finished or auto-dismissed. fetchGuide
 * keeps returning the pending guide for a configured number of unlocks. It then enforces a gap of
 * four unlocks before trying the candidate types in a fixed priority order. Each candidate is
 * gated by shouldShow, which combines fitsConfigRules, an hour check and a type-specific
 * condition. markGuideFinished returns the manager to idle. The same singleton also holds the
 * light-scroller flag that notifyLowBattery sets, plus the memory boost helpers.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.os.Handler;
import android.text.TextUtils;

import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.lockscreen.boost.BoostItem;
import com.jalmelor.lockscreen.lockscreen.boost.BoostItemProvider;
import com.jalmelor.lockscreen.lockscreen.boost.MemoryCalculator;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.LockScreenChecker;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.clean.CleanManager;
import com.tormerio.clean.HSBoost;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GuideManager {
    /**
     * Unlock count at which the last guide was picked or finished. Starting at -4 lets the first
     * call pass the gap check, since -4 + 4 = 0 exceeds no unlock count of zero or more.
     */
    private int lastUnlockTimes = -4;
    /**
     * fetchGuide sets this to false when it returns a new guide, and markGuideFinished sets it
     * back to true.
     */
    private boolean isIdle = true;

    public static GuideManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance lazily and once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private final static GuideManager instance = new GuideManager();
    }

    private BaseGuide currentGuide;

    /**
     * Returns the guide to show now, or null. Example of the gap: a guide finished at 10 unlocks
     * gives null at 11 to 13, and candidates are tried again at 14, because 10 + 4 > 13 but not >
     * 14.
     */
    public BaseGuide fetchGuide() {

        if (!isIdle) {
            com.tormerio.commons.utils.Logger.debug("guide_log", "get guide auto dismiss times is "
                    + currentGuide.getType().toString() + " "
                    + BaseGuide.getCounterValue(currentGuide.getType(), GuideConfigKey.TYPE_AUTO_DISMISS_TIMES)
                    + " and unlock times is " + LockScreenSettings.getUnlockedTimes()
                    + " and last unlock times is " + lastUnlockTimes);
            // A pending guide is kept for autoDismissTimes unlocks after it was picked. For
            // example, picked at 20 with autoDismissTimes 3, it is returned again at 21 and 22. At
            // 23 onAutoDismiss is called, and the gap, still counted from 20, then gives null
            // until 24.
            int autoDismissTimes = BaseGuide.getCounterValue(currentGuide.getType(),
                    GuideConfigKey.TYPE_AUTO_DISMISS_TIMES);
            if (LockScreenSettings.getUnlockedTimes() - lastUnlockTimes < autoDismissTimes) {
                com.tormerio.commons.utils.Logger.debug("guide_log", "last info not dealt, returns last info!");
                return currentGuide;
            } else {
                currentGuide.onAutoDismiss();
            }
        }
        if (lastUnlockTimes + 4 > LockScreenSettings.getUnlockedTimes()) {
            com.tormerio.commons.utils.Logger.debug("guide_log", "there are " + (4 - LockScreenSettings
                    .getUnlockedTimes() + lastUnlockTimes) + " time of unlock to go before next guide appear!!");
            return null;
        }
        // Cleared before the candidates are tried, so a null return means no type was chosen on
        // this call.
        currentGuide = null;

        // The else-if chain is a priority order: the first type whose shouldShow holds wins, and
        // later types are not evaluated on this call.
        if (shouldShow(GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE)) {
            CloseSysLockGuide closeLockGuide = new CloseSysLockGuide();
            currentGuide = closeLockGuide;
            // The type's current appear count is reported as the status tag.
            ResultReporter.reportResultForTag(511, "Status",
                    "" + LockScreenSettings.getGuideAppearCount(GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE), true);
        } else if (shouldShow(GuideType.TYPE_DAILY_WALLPAPER_GUIDE)) {
            DailyWallpaperGuide dailyWallpaperGuide = new DailyWallpaperGuide();
            currentGuide = dailyWallpaperGuide;
            ResultReporter.reportResult(377, "", true);
        } else if (shouldShow(GuideType.TYPE_CHARGE_GUIDE_VIEW)) {
            ChargeGuide chargeGuide = new ChargeGuide();
            currentGuide = chargeGuide;
            ResultReporter.reportResult(378, "", true);
        } else if (shouldShow(GuideType.TYPE_LIGHT_SCROLLER)) {
            LightScrollerGuide infoScroller = new LightScrollerGuide();
            currentGuide = infoScroller;
            ResultReporter.reportResult(527, "", true);
        } else if (shouldShow(GuideType.TYPE_EXTREME_WEATHER)) {
            // shouldShow already built a weather guide to test for bad weather. A second one is
            // built here, and its description string is reported.
            currentGuide = WeatherGuideFactory.buildWeatherGuide();
            ResultReporter.reportResult(522,
                    com.tormerio.app.framework.AppContextHolder.getContext().getString(((WeatherGuide) currentGuide).descriptionRes), true);
        } else if (shouldShow(GuideType.TYPE_NEW_THEME_GUIDE)) {
            NewThemeGuide adGuide = new NewThemeGuide();
            // A theme guide is used only when its image is cached. Otherwise its image and icon
            // are preloaded and no guide is picked on this call, even if a lower-priority type
            // would qualify, so a later call can choose it once the image is cached.
            if (AppUtils.isImageCached(adGuide.getImage())) {
                currentGuide = adGuide;
                ResultReporter.reportResult(515, "", true);
            } else {
                releaseThemes(adGuide.getImage(), adGuide.getIcon());
            }
        } else if (shouldShow(GuideType.TYPE_REMIND_THEME_GUIDE)) {
            RemindThemeGuide remindThemeGuide = new RemindThemeGuide();
            if (AppUtils.isImageCached(remindThemeGuide.getImage())) {
                currentGuide = remindThemeGuide;
                ResultReporter.reportResult(513, "", true);
            } else {
                releaseThemes(remindThemeGuide.getImage(), remindThemeGuide.getIcon());
            }
        }
        // Only an actual pick leaves the idle state and restarts the unlock count.
        if (currentGuide != null) {
            isIdle = false;
            lastUnlockTimes = LockScreenSettings.getUnlockedTimes();
        }
        return currentGuide;
    }

    /**
     * Restarting the count here means the four-unlock gap runs from the finish, not from when the
     * guide was picked.
     */
    public void markGuideFinished() {
        isIdle = true;
        lastUnlockTimes = LockScreenSettings.getUnlockedTimes();
    }
    /**
     * logic for guide show:
     * 1. the guide fits its config rules
     * 2. the time of day allows it (not checked for the close system lock guide)
     * 3. the guide's own condition holds
     */
    private boolean shouldShow(GuideType type) {
        boolean  show = fitsConfigRules(type) && (type == GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE || isQuietHour());
        com.tormerio.commons.utils.Logger.debug("guide_log", "should show " + type.toString() + " guide ? fit pre judges ? " + show + " !!");
        switch (type) {
            case TYPE_CLOSE_SYS_LOCK_GUIDE:
                show = show && LockScreenChecker.isLockScreenActive();
                break;
            case TYPE_DAILY_WALLPAPER_GUIDE:
                // The ternary binds more loosely than ||, so this holds only when at least five
                // wallpapers have been set and the daily wallpaper type is 2. For example, count 7
                // with type 2 shows the guide, while count 3 or type 1 does not.
                show = show && (LockScreenSettings.getSetWallpaperCount() < 5
                        || 2 != LockScreenSettings.getDailyWallpaperType() ? false : true);
                break;
            case TYPE_CHARGE_GUIDE_VIEW:
                // ChargeGuide.onOpen turns speed charging on, which keeps this condition false
                // until speed charging is turned off again.
                show = show && (ChargingManager.getInstance().isCharging() && !LockScreenSettings.isSpeedCharging()
                ? true : false);
                break;
            case TYPE_LIGHT_SCROLLER:
                // Shows only while GuideManager reports the light scroller as its current type.
                show = show && (GuideManager.getInstance().getCurrentType() != GuideType.TYPE_LIGHT_SCROLLER
                ? false : true);
                break;
            case TYPE_EXTREME_WEATHER:
                // A full guide is built just to test whether any of the next twelve hourly
                // forecasts is bad. The guide itself is discarded.
                WeatherGuide weatherInfo = WeatherGuideFactory.buildWeatherGuide();
                show = show && (weatherInfo == null ? false : true);
                break;
            case TYPE_NEW_THEME_GUIDE:
                // When no time is configured, the default of epoch 0 fails the check below for any
                // stored dismiss time of zero or more.
                Date themeDate = com.tormerio.commons.config.ConfigManager.getDate(new Date(0L),
                        new String[]{"Application", "ThemeGuide", "NewTheme", "Time"});
                long lastDismissTime = LockScreenSettings.getGuideDismissTime(type);
                long now = System.currentTimeMillis();
                // Qualifies once the configured time has passed, and only until a dismissal is
                // stored at a later time.
                show = show && (lastDismissTime < themeDate.getTime() && themeDate.getTime() < now
                ? true : false);
                break;
            case TYPE_REMIND_THEME_GUIDE:
                Calendar calendar = Calendar.getInstance();
                // 604800000 ms is seven days, so the reminder qualifies once a week has passed
                // since the theme was set.
                show = show && (LockScreenSettings.getThemeSetTime() + 604800000L
                        < calendar.getTimeInMillis() ? true : false);
                break;
            default:
                break;
        }
        com.tormerio.commons.utils.Logger.debug("guide_log", "should show " + type.toString() + " guide ? " + show + " !!");
        return show;
    }

    /**
     * Checks the configured unlock times, install interval, appear count and appear interval of the guide.
     */
    private boolean fitsConfigRules(GuideType type) {
        // Each counter is read per type. The two intervals are in hours and are converted by
        // multiplying with 3600000L, a long literal, so the product cannot overflow int.
        int unlockTimes = BaseGuide.getCounterValue(type, GuideConfigKey.TYPE_UNLOCK_TIMES);
        int installInterval = BaseGuide.getCounterValue(type, GuideConfigKey.TYPE_INSTALL_INTERVAL);
        int appearCount = BaseGuide.getCounterValue(type, GuideConfigKey.TYPE_APPEAR_COUNT);
        int appearInterval = BaseGuide.getCounterValue(type, GuideConfigKey.TYPE_APPEAR_INTERVAL);
        com.tormerio.commons.utils.Logger.debug("guide_log", "fit config rules config is " + type.toString() + " "
                + unlockTimes + " " + installInterval + " " + appearCount + " " + appearInterval);
        com.tormerio.commons.utils.Logger.debug("guide_log", "fit config rules judge  is " + type.toString() + " "
                + (LockScreenSettings.getUnlockedTimes() > unlockTimes) + " "
                + (LockScreenSettings.getInstallTime() + installInterval * 3600000L < System.currentTimeMillis()) + " "
                + (LockScreenSettings.getGuideAppearCount(type) < (appearCount == 0 ? Integer.MAX_VALUE : appearCount)) + " "
                + (LockScreenSettings.getGuideDismissTime(type) + appearInterval * 3600000L < System.currentTimeMillis()));
        // All four must hold: at least unlockTimes unlocks, installInterval hours since install,
        // fewer appearances than appearCount (0 meaning no limit, via Integer.MAX_VALUE) and
        // appearInterval hours since the last dismissal. For example, appearInterval 24 with a
        // dismissal 10 hours ago fails the last test.
        return LockScreenSettings.getUnlockedTimes() >= unlockTimes
                && LockScreenSettings.getInstallTime() + installInterval * 3600000L < System.currentTimeMillis()
                && LockScreenSettings.getGuideAppearCount(type) < (appearCount == 0 ? Integer.MAX_VALUE : appearCount)
                && LockScreenSettings.getGuideDismissTime(type) + appearInterval * 3600000L < System.currentTimeMillis();
    }

    /**
     * Whether the current hour lies outside 0:00 to 6:00.
     */
    private boolean isQuietHour() {
        // The >= 0 test always holds, so only the hour being 6 or later decides the result.
        return !(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 0
                && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6);
    }

    /**
     * Starts loading the theme image and icon so the cache check in fetchGuide can pass on a later
     * call. TextUtils.isEmpty skips null and empty URLs.
     */
    private void releaseThemes(String url, String url2) {
        if (!TextUtils.isEmpty(url)) {
            AppUtils.preloadImage(url);
        }
        if (!TextUtils.isEmpty(url2)) {
            AppUtils.preloadImage(url2);
        }
    }

    protected CleanManager cleanManager = CleanManager.getInstance();

    /**
     * notifyLowBattery sets this to the light-scroller type and resetType sets it back to
     * undefined. shouldShow admits the light-scroller guide only while it is set.
     */
    private GuideType currentType = GuideType.TYPE_UNDEFINED;
    /**
     * getBoostItems returns this same list, so callers holding it see later reloads.
     */
    protected List<BoostItem> boostItems = new ArrayList<>();

    public GuideType getCurrentType(){
        return currentType;
    }

    public void resetType(){
        currentType = GuideType.TYPE_UNDEFINED;
    }

    /**
     * Only logs memory usage and brightness, then marks the light scroller as eligible. The guide
     * itself is built by a later fetchGuide.
     */
    public void notifyLowBattery(){
        Logger.debug("notify low battery and ram usage is " + MemoryCalculator.getInstance().getUsage() + " & current brightness is "+SystemSettingManager.getInstance().getBrightness());
        currentType = GuideType.TYPE_LIGHT_SCROLLER;
    }

    public void startBoost(){
        // The callback unregisters itself once items are scanned, so it acts once per startBoost.
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        CleanManager.getInstance().memoryCleanTask.registerCallback(new CleanManager.BoostCallback() {
            @Override
            public void onItemsScanned(List<HSBoost> list, long l) {
                CleanManager.getInstance().memoryCleanTask.unregisterCallback(this);
            }

            @Override
            public void onBoostItem(int i, int i1, HSBoost hsBoost) {

            }
        }, new Handler());
        CleanManager.getInstance().memoryCleanTask.addItems(BoostItemProvider.getDefaultItems());
        CleanManager.getInstance().memoryCleanTask.start();
    }

    /**
     * Fills boostItems with the running apps that startBoost stops, for the clean panel's icons.
     */
    public void loadBoostItems() {
        // Clearing first stops repeated loads from duplicating entries. Each default item is cast
        // to BoostItem, which throws ClassCastException for any HSBoost that is not one.
        boostItems.clear();
        for (HSBoost item : BoostItemProvider.getDefaultItems()) {
            boostItems.add((BoostItem) item);
        }
    }

    public List<BoostItem> getBoostItems() {
        return boostItems;
    }
}
