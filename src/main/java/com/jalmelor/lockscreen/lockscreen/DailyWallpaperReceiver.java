/*
 * Changes the lock-screen wallpaper once a day and keeps the daily alarm in step. The app's own
 * alarm action and the date change try to apply the next daily wallpaper, subject to the network
 * setting. A connectivity change with a network present runs checkAndRescheduleWallpaper and posts
 * a notification event. scheduleDailyWallpaper replaces the one repeating alarm, and
 * checkAndRescheduleWallpaper catches up on missed days, both using the last-change and last-try
 * times kept in LockScreenSettings.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;

import com.jalmelor.lockscreen.WallpaperManager;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;

import java.util.Calendar;
import java.util.Date;

public class DailyWallpaperReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.jalmelor.lockscreen.DAILY_WALLPAPER_CHANGE".equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            com.tormerio.commons.utils.Logger.info("DailyWallpaper onReceive  " + action);
            WallpaperInfo wallpaperInfo = WallpaperManager.getInstance().getNextDailyWallpaper();
            // Nothing is done when there is no next wallpaper.
            if (wallpaperInfo == null) {
                return;
            }
            // 1: Wi-Fi only, 0: any network
            int dailyWallpaperType = LockScreenSettings.getDailyWallpaperType();
            // Type 1 applies on Wi-Fi, or offline when the image is already cached; type 0 needs
            // any network or the cached image. Other types, such as 2, do nothing here.
            if (dailyWallpaperType == 1 && (AppUtils.isWifiConnected() || AppUtils.isImageCached(wallpaperInfo.getUrl()))) {
                WallpaperManager.getInstance().setDailyWallpaper(wallpaperInfo);
            } else if (dailyWallpaperType == 0 && (AppUtils.isNetworkConnected() || AppUtils.isImageCached(wallpaperInfo.getUrl()))) {
                WallpaperManager.getInstance().setDailyWallpaper(wallpaperInfo);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (AppUtils.isNetworkConnected()) {
                com.tormerio.commons.utils.Logger.error("DailyWallpaper has network");
                // A regained network is the chance to apply a day's wallpaper skipped while
                // offline.
                checkAndRescheduleWallpaper();
                com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("notification_event_get_network");
            } else {
                com.tormerio.commons.utils.Logger.error("DailyWallpaper NO network");
            }
        }
    }

    /**
     * times is either an absolute wall-clock time in ms or a code: -1 only cancels, -2 derives a
     * time from the stored history, -3 uses the next midnight.
     */
    public static void scheduleDailyWallpaper(long times) {
        AlarmManager alarmManager = (AlarmManager) com.tormerio.app.framework.AppContextHolder.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("com.jalmelor.lockscreen.DAILY_WALLPAPER_CHANGE")
                .setClass(com.tormerio.app.framework.AppContextHolder.getContext(), DailyWallpaperReceiver.class);
        // The same request code and explicit intent yield the same PendingIntent on each call, so
        // cancel removes any earlier alarm before the new one is set.
        PendingIntent sender = PendingIntent.getBroadcast(com.tormerio.app.framework.AppContextHolder.getContext(), 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(sender);
        if (times == -1L) {
            return;
        }
        if (times == -2L) {
            long day = 1000L * 60L * 60L * 24L;
            long retryGap = 1000L * 60L * 30L;
            long lastTime = LockScreenSettings.getDailyWallpaperChangedTime();
            long lastTryTime = LockScreenSettings.getDailyWallpaperTryTime();
            long currentTime = System.currentTimeMillis();
            // Example for -2: changed today at 08:00 means the alarm moves to tomorrow's midnight;
            // not changed today but tried 10 minutes ago means it fires at lastTryTime plus 30
            // minutes, 20 minutes from now; otherwise it fires in 200 ms.
            if (currentTime - lastTime < day && DateUtils.isToday(lastTime)) {
                times = getTodayStartMillis() + day;
            } else if (currentTime - lastTryTime < retryGap) {
                times = lastTryTime + retryGap;
            } else {
                times = currentTime + 200L;
            }
        }
        if (times == -3L) {
            times = getTodayStartMillis() + 1000L * 60L * 60L * 24L;
        }

        com.tormerio.commons.utils.Logger.info("DailyWallpaper time == " + new Date(times));

        // After the first trigger the alarm repeats every INTERVAL_DAY from that time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, times, AlarmManager.INTERVAL_DAY, sender);
    }

    private static long getTodayStartMillis() {
        Calendar nowCalendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();
        // clear drops the time fields, so setting only year, month and day gives local midnight at
        // the start of today.
        todayCalendar.clear();
        todayCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH));
        return todayCalendar.getTimeInMillis();
    }

    /* Returns false when a new daily wallpaper change was started, true otherwise. */
    public static boolean checkAndRescheduleWallpaper() {
        final long day = 1000L * 60L * 60L * 24L;
        final long retryGap = 1000L * 60L * 30L;

        // 2: off, 1: Wi-Fi only, 0: any network
        int dailyWallpaperType = LockScreenSettings.getDailyWallpaperType();
        // Returns true with no work when the daily change is off or the chosen network is missing.
        if (dailyWallpaperType == 2) {
            return true;
        } else if (dailyWallpaperType == 1 && !AppUtils.isWifiConnected()) {
            return true;
        } else if (dailyWallpaperType == 0 && !AppUtils.isNetworkConnected()) {
            return true;
        }

        long lastTime = LockScreenSettings.getDailyWallpaperChangedTime();
        long currentTime = System.currentTimeMillis();
        // When the last change is more than two days old, the try count resets and lastTime moves
        // forward by whole days less one. Example: a gap of 5.5 days gives 5 whole days, lastTime
        // moves 4 days and sits 1.5 days back, still not today.
        if (currentTime - lastTime > day * 2) {
            LockScreenSettings.resetDailyWallpaperTryCount();
            lastTime += (((currentTime - lastTime) / day) - 1) * day;
            LockScreenSettings.setDailyWallpaperChangedTime(lastTime);
        }
        long lastTryTime = LockScreenSettings.getDailyWallpaperTryTime();
        com.tormerio.commons.utils.Logger.info("DailyWallpaper lastTime == " + new Date(lastTime));
        com.tormerio.commons.utils.Logger.info("DailyWallpaper lastTryTime == " + new Date(lastTryTime));
        if (!DateUtils.isToday(lastTime) && AppUtils.isNetworkConnected()) {
            // A change starts only if the try limit check with 5 passes and the last try is more
            // than 30 minutes away in either direction; it then moves the alarm to next midnight
            // and returns false.
            if (LockScreenSettings.isDailyWallpaperTryUnderLimit(5) && Math.abs(currentTime - lastTryTime) > retryGap) {
                WallpaperInfo wallpaperInfo = WallpaperManager.getInstance().getNextDailyWallpaper();
                WallpaperManager.getInstance().setDailyWallpaper(wallpaperInfo);
                scheduleDailyWallpaper(getTodayStartMillis() + day);
                return false;
            }
            // These checks only log why no change started; the result is still true.
            if (!LockScreenSettings.isDailyWallpaperTryUnderLimit(5)) {
                com.tormerio.commons.utils.Logger.error("DailyWallpaper, larger than try count ");
            }
            if (currentTime - lastTryTime <= retryGap) {
                com.tormerio.commons.utils.Logger.error("DailyWallpaper, smaller than try interval times ");
            }
        } else {
            com.tormerio.commons.utils.Logger.error("DailyWallpaper, isToday ");
        }
        return true;
    }
}
