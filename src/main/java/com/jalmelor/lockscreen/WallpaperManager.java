/*
 * Keeps the lock screen wallpaper as a JPEG in the pictures folder, as drawables decoded from that
 * file, and as a JSON record of the current wallpaper in the "wallpaper" preferences. Each way of
 * applying a wallpaper (theme image, plugin theme, daily feed entry, bundled default) does its
 * slow work on a new thread. It writes the bitmap through saveWallpaperBitmap, records the info,
 * then posts message 100 to a main-looper handler. That handler reloads the drawables, calls the
 * listeners with a source code and broadcasts an intent. Daily entries come from the
 * "WallpaperDaily" config list, are cached sorted by date and are dropped when the config changes.
 */
package com.jalmelor.lockscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeLoader;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.setting.BaseInfo;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.BitmapUtils;
import com.jalmelor.lockscreen.util.FileHelper;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.EventBundle;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.MapUtils;
import com.tormerio.commons.utils.Preferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.screen.lock.theme.wallpaper.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class WallpaperManager {

    /**
     * The source passed here is the message's arg1: 0 for every plain sendEmptyMessage(100) in
     * this class and 3 for a daily change from setCurrentWallpaper.
     */
    public interface WallpaperChangeListener {
        void onWallpaperChanged(int source);
    }

    /**
     * Built eagerly when the class first loads, so the constructor's context lookup and preference
     * read run at that moment rather than on the first getInstance call.
     */
    private static WallpaperManager sInstance = new WallpaperManager();
    private Drawable wallpaperDrawable;
    private Drawable blurWallpaperDrawable;
    /**
     * Bound to the main looper, so the drawable reload and every listener callback run on the UI
     * thread even though message 100 is posted from worker threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 100: wallpaper file changed, reload and notify
            if (msg.what == 100) {
                // The reload runs before the listeners are called, so a listener reading
                // getWallpaperDrawable sees the new file.
                reloadWallpaperDrawables();
                if (listeners != null) {
                    for (WallpaperChangeListener listener : listeners) {
                        Logger.info("listener == " + listener);
                        if (listener != null) {
                            listener.onWallpaperChanged(msg.arg1);
                        }
                    }
                }
                // The broadcast is sent after the listener loop whether or not any listener is
                // registered.
                Intent intent = new Intent("com.jalmelor.lockscreen.intent.action.WALLPAPER_CHANGED");
                AppContextHolder.getContext().sendBroadcast(intent);
            }
        }
    };
    /**
     * Stays null when the stored JSON cannot be parsed; for types 1 and 1000 the URL holds a file
     * path (see getWallpaperPath), and type 3 marks a daily feed entry.
     */
    private WallpaperInfo currentWallpaperInfo = null;
    /**
     * Copy-on-write lets the main-thread handler iterate while listeners are added from other
     * threads.
     */
    private CopyOnWriteArrayList<WallpaperChangeListener> listeners;
    /**
     * Guarded by this object's monitor; filled lazily by loadDailyWallpapers and emptied by the
     * config observer.
     */
    private List<WallpaperInfo> dailyWallpapers;
    private Preferences prefs;

    private WallpaperManager() {
        listeners = new CopyOnWriteArrayList<>();
        dailyWallpapers = new ArrayList<>();
        prefs = Preferences.get(AppContextHolder.getContext(), "wallpaper");

        try {
            String jsonCurrentWallpaper = prefs.getString("current_wallpaper", "");
            currentWallpaperInfo = WallpaperInfo.fromJson(jsonCurrentWallpaper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the cache is cleared here; the next loadDailyWallpapers call finds it empty and
        // reads the new config list.
        NotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", new NotificationObserver() {
            @Override
            public void onReceive(String s, EventBundle bundle) {
                if ("hs.commons.config.CONFIG_CHANGED".equals(s)) {
                    Logger.info("config changed");
                    // Same monitor as the synchronized loadDailyWallpapers, so a clear cannot
                    // interleave with a rebuild or a subList copy.
                    synchronized (WallpaperManager.this) {
                        dailyWallpapers.clear();
                    }

                }
            }
        });
    }

    public static WallpaperManager getInstance() {
        return sInstance;
    }

    public WallpaperInfo getCurrentWallpaperInfo() {
        return currentWallpaperInfo;
    }

    /**
     * Three outcomes: a null record applies the current theme's wallpaper, a non-null record that
     * fails isInfoValid leaves things as they are, and a valid record reloads from disk and
     * downloads the URL again only when the files cannot be decoded.
     */
    void initWallpaper() {
        Logger.debug("init currentWallpaperInfo == " + currentWallpaperInfo);
        if (!isInfoValid(currentWallpaperInfo)) {
            Logger.debug("init currentWallpaperInfo !isValid");
            // A non-null but invalid record, such as type 1000 or a type 1 file that no longer
            // exists, takes neither branch and applies nothing.
            if (currentWallpaperInfo == null) {
                ThemeInfo currentTheme = ThemeManager.getInstance().loadCurrentTheme();
                // Themes of type 2 come from an installed package and bring their wallpaper in it;
                // other types download the theme's image.
                if (currentTheme.getType() != 2) {
                    applyWallpaperItem(currentTheme);
                } else {
                    applyThemeWallpaper(currentTheme);
                }
            }
        } else {
            if (!reloadWallpaperDrawables()) {
                ImageLoader.getInstance().loadImage(currentWallpaperInfo.getUrl(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String strUrl, View arg1, final Bitmap bitmap) {
                            Logger.debug("init url == " + strUrl + "  cur == " + currentWallpaperInfo);
                            // A download that finishes after the current wallpaper has changed is
                            // dropped, so it cannot overwrite the newer file.
                            if (TextUtils.equals(strUrl, currentWallpaperInfo.getUrl())) {
                                // The JPEG write is moved off the loader's callback thread;
                                // message 100 is only posted once the file is saved.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            saveWallpaperBitmap(bitmap);
                                            handler.sendEmptyMessage(100);
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
            }
        }
    }

    /**
     * Checks currentWallpaperInfo: null or an empty URL gives false, type 1000 gives false, type 1
     * gives true only when the file at its path exists, and any other type with a URL gives true.
     */
    private boolean isInfoValid(WallpaperInfo info) {
        Logger.info("isValid info == " + info);
        if (currentWallpaperInfo != null && !TextUtils.isEmpty(currentWallpaperInfo.getUrl())) {
            if (1000 == currentWallpaperInfo.getType()) {
                return false;
            } else if (1 == currentWallpaperInfo.getType()) {
                File file = new File(getWallpaperPath(currentWallpaperInfo));
                return file.exists();
            }
            return true;
        } else {
            return false;
        }
    }

    public String getWallpaperPath(WallpaperInfo info) {
        if (1 == info.getType() || 1000 == info.getType()) {
            String path = info.getUrl();
            if (TextUtils.isEmpty(path)) {
                return "";
            }

            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
                Logger.debug("path == " + path);
            }
            return path;
        } else {
            return "";
        }
    }

    public void setCurrentWallpaper(WallpaperInfo info, boolean isDaily) {
        // The in-memory record changes even when serializing fails below; in that case the
        // preference and the set count are left as they were.
        currentWallpaperInfo = info;
        try {
            prefs.putString("current_wallpaper", info.toJson().toString());
            LockScreenSettings.incrementSetWallpaperCount();
            // The equality test fires on the fifth recorded set, not on later ones.
            if (LockScreenSettings.getSetWallpaperCount() == 5 && LockScreenSettings.getDailyWallpaperType() == 2) {
                preloadNextDay();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A daily change carries arg1 = 3 so listeners can tell it apart from other changes, which
        // arrive with 0.
        if (!isDaily) {
            handler.sendEmptyMessage(100);
        } else {
            // arg1 = 3 matches the daily type set in loadDailyWallpapers.
            Message msg = Message.obtain();
            msg.what = 100;
            msg.arg1 = 3;
            handler.sendMessage(msg);
        }
    }

    public void applyWallpaperItem(final BaseInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // loadImageSync blocks until the download finishes, hence the new thread; a null
                // result makes saveWallpaperBitmap return false, so nothing is recorded.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(info.getUrl());
                if (WallpaperManager.saveWallpaperBitmap(bitmap)) {
                    setCurrentWallpaperItem(info);
                    handler.sendEmptyMessage(100);
                    // Recycled only after the save, since from here on the lock screen reads the
                    // file, not this bitmap.
                    bitmap.recycle();
                }
            }
        }).start();
    }

    public void applyThemeWallpaper(final ThemeInfo theme) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Type 2 themes take their image from the installed package rather than from a
                // URL.
                Bitmap bitmap = ThemeLoader.loadPluginWallpaper(theme.getPackageNameOrDefault());
                if (bitmap != null) {
                    if (WallpaperManager.saveWallpaperBitmap(bitmap)) {
                        WallpaperManager.getInstance().setCurrentWallpaperItem(theme);
                        WallpaperManager.getInstance().handler.sendEmptyMessage(100);
                    }
                    // Recycled whether or not the save succeeded; a failed save leaves the
                    // previous wallpaper and record untouched.
                    bitmap.recycle();
                }
            }
        }).start();
    }

    /**
     * Returns true only when the wallpaper file decodes and the blur file opens. A missing or
     * oversized blur file makes it false even though wallpaperDrawable was refreshed.
     */
    public boolean reloadWallpaperDrawables() {
        boolean result = false;
        try {
            wallpaperDrawable = Drawable.createFromPath(FileHelper.getPicturesFile("/wallpaper.jpg").getAbsolutePath());
            result = wallpaperDrawable != null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError skips the assignment, so the previous wallpaperDrawable stays in
            // place and result stays false.
            System.gc();
            e.printStackTrace();
        }

        try {
            // The blur decode runs even when the main decode failed; either failure makes the
            // method return false.
            blurWallpaperDrawable = Drawable.createFromPath(FileHelper.getPicturesFile("/blurwallpaper.jpg").getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            result = false;
        }

        Logger.info("crash setWallpaper reload done");
        return result;
    }

    public void setDailyWallpaper(final WallpaperInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The wake lock is held for the whole download and save and is released after both
                // the success and the failure paths, including the caught OutOfMemoryError.
                SystemSettingManager.getInstance().acquireScreenWakeLock();
                // The try time is recorded before the outcome is known; the try count is reset
                // only after a successful change.
                LockScreenSettings.recordDailyWallpaperTryTime();
                if (info != null) {
                    Logger.info("DailyWallpaper change to " + info.getUrl());
                    try {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(info.getUrl());
                        Logger.info("DailyWallpaper load end " + info.getUrl());
                        // A bitmap that downloads but fails to save is recycled here; a null
                        // download takes the last branch.
                        if (bitmap != null && !saveWallpaperBitmap(bitmap)) {
                            bitmap.recycle();
                            Logger.info("DailyWallpaper save image failed");
                        } else if (bitmap != null) {
                            Logger.info("DailyWallpaper save end " + info.getUrl());
                            setCurrentWallpaper(info, true);
                            LockScreenSettings.setDailyWallpaperChangedTime(System.currentTimeMillis());
                            LockScreenSettings.resetDailyWallpaperTryCount();
                            bitmap.recycle();
                            // After a successful change, images for up to the next three days are
                            // requested ahead of time.
                            preloadDailyWallpapers(3);

                            Logger.info("DailyWallpaper change success to " + info.getUrl());
                        } else {
                            Logger.info("DailyWallpaper download image failed");
                        }
                    } catch (OutOfMemoryError ex) {
                        System.gc();
                        Logger.error("DailyWallpaper OOM ");
                        ex.printStackTrace();
                    }
                } else {
                    Logger.error("DailyWallpaper not found next Hot Wallpaper");
                }
                SystemSettingManager.getInstance().releaseScreenWakeLock();
            }
        }).start();
    }


    public WallpaperInfo getNextDailyWallpaper() {
        WallpaperInfo nextDaily = null;
        // loadDailyWallpapers keeps entries dated today or earlier, newest first, so the first one
        // is the most recent entry not dated in the future.
        List<WallpaperInfo> infos = loadDailyWallpapers(toDateKey(System.currentTimeMillis()));
        if (infos != null && infos.size() > 0) {
            nextDaily = infos.get(0);
        }
        Logger.info("DailyWallpaper next == " + nextDaily);
        return nextDaily;
    }

    /**
     * Orders by weight in descending order; since the weight is the Date value, the newest entry
     * comes first.
     */
    public class WallpaperDateComparator implements Comparator {
        @Override
        public int compare(Object eventFirst, Object eventSecond) {
            return compareByDate((WallpaperInfo) eventFirst, (WallpaperInfo) eventSecond);
        }

        // newest date first
        public int compareByDate(WallpaperInfo eventFirst, WallpaperInfo eventSecond) {
            int weightFirst = eventFirst.getWeight();
            int weightSecond = eventSecond.getWeight();
            // Equal weights give 0, and Collections.sort is stable, so entries sharing a date keep
            // their config order.
            if (weightFirst > weightSecond) return -1;
            if (weightFirst == weightSecond) return 0;
            return 1;
        }

    }

    private synchronized List<WallpaperInfo> loadDailyWallpapers(int limitDate) {
        int length = dailyWallpapers.size();
        // The config is read only while the cache is empty: on the first call, after a config
        // change, or on every call while the config list has no entries.
        if (length == 0) {
            List list = ConfigManager.getList("Application", "WallpaperDaily");
            Logger.debug("daily list size == " + (list == null ? "null" : list.size()));
            if (list != null && list.size() > 0) {
                int date;
                String url;
                String thumbnail;
                Map map;
                for (int i = 0; i < list.size(); ++i) {
                    map = (Map) list.get(i);
                    // Entries without a "Date" key are skipped entirely.
                    if (map.containsKey("Date")) {
                        date = MapUtils.getInt(map, "Date");
                        url = MapUtils.getString(map, "1080x1920");
                        thumbnail = MapUtils.getString(map, "Thumbnail");
                        WallpaperInfo info = new WallpaperInfo(url, thumbnail);
                        info.setWeight(date);
                        // Type 3 is the daily type that preloadDailyWallpapers and
                        // setCurrentWallpaper's arg1 rely on.
                        info.setType(3);
                        dailyWallpapers.add(info);
                    }
                }
                Collections.sort(dailyWallpapers, new WallpaperDateComparator());
            }
        }
        // skip entries dated after the limit
        int index = 0;
        // With cached weights 30, 20, 10 and a limit of 25, index stops at 1 and the result holds
        // 20 and 10; a limit below every weight gives an empty list.
        Iterator<WallpaperInfo> it = dailyWallpapers.iterator();
        while (it.hasNext()) {
            WallpaperInfo info = it.next();
            if (info.getWeight() > limitDate) {
                ++index;
            } else {
                break;
            }
        }
        // The result is a copy of the cached entries, so clearing the cache on config change
        // does not affect lists still held by callers.
        return new ArrayList<>(dailyWallpapers.subList(index, dailyWallpapers.size()));
    }

    // date as yyyyMMdd integer
    private int toDateKey(long time) {
        // Uses the default time zone, so the key follows the device's local calendar day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        // Calendar.MONTH counts from zero, so 1 is added to get the calendar month.
        int month = cal.get(Calendar.MONTH) + 1;

        // Year times 10000 plus month times 100 plus day puts each field in its own decimal
        // digits, so comparing two keys as integers orders them by calendar date.
        int dateKey = cal.get(Calendar.YEAR) * 10000 + month * 100
                + cal.get(Calendar.DAY_OF_MONTH);

        Logger.info("daily limit date == " + dateKey);
        return dateKey;
    }

    public void preloadNextDay() {
        preloadDailyWallpapers(1);
    }

    private void preloadDailyWallpapers(int days) {
        if (days < 1) {
            Logger.error("Daily atleast 1 day");
            return;
        }
        // Type 1 preloads only on Wi-Fi, type 2 never preloads, and any other type preloads on any
        // connection.
        int type = LockScreenSettings.getDailyWallpaperType();
        if (type == 1 && !AppUtils.isWifiConnected()) {
            return;
        } else if (type == 2) {
            return;
        }

        // For days = 3 the limit is the key for two days from now, so the window is today through
        // that day; the 1000L factor makes the millisecond product a long.
        int limitdate = toDateKey(System.currentTimeMillis() + (days - 1) * 24 * 60 * 60 * 1000L);
        int todaydate = toDateKey(System.currentTimeMillis());
        List<WallpaperInfo> infos = loadDailyWallpapers(limitdate);
        Logger.info("imageloader Daily days == " + days + "  infos size == " + (infos != null ? infos.size() : "null"));
        // Preloading happens only while the current wallpaper came from the daily feed: type 3,
        // or a nonzero date (a daily wallpaper keeps its date as the weight).
        if (currentWallpaperInfo != null
                && (currentWallpaperInfo.getType() == 3 || currentWallpaperInfo.getWeight() != 0) && infos != null && infos.size() > 0) {
            List<String> urls = new ArrayList<>();
            for (WallpaperInfo info : infos) {
                // infos already excludes dates after the limit, so this test also drops entries
                // dated before today.
                if (info.getWeight() >= todaydate && info.getWeight() <= limitdate) {
                    urls.add(info.getUrl());
                }
                // days counts every entry examined, skipped or not, so at most that many entries
                // from the head of the list are looked at.
                days--;
                if (days == 0) {
                    break;
                }
            }
            if (urls.size() > 0) {
                Logger.info("imageloader Daily urls size == " + urls.size());
                for (String url : urls) {
                    // Started with no listener; the result is only kept by whatever caching the
                    // loader is configured with.
                    ImageLoader.getInstance().loadImage(url, null);
                }
            }

        }
    }


    public Drawable getWallpaperDrawable() {
        // A drawable that is still usable is returned without touching the disk; otherwise the
        // files are decoded again before any fallback.
        if (!isDrawableValid(wallpaperDrawable) && !reloadWallpaperDrawables()) {
            if (!isInfoValid(currentWallpaperInfo)) {
                Logger.info("init refreshWallpaper");
                // This path sets the bundled drawable synchronously when the field is null, so the
                // caller gets it on this call.
                loadDefaultWallpaper();
            } else {
                Logger.info("init again");
                // initWallpaper does its work asynchronously, so this call returns the old value,
                // possibly null or recycled, and the new drawable arrives with message 100.
                initWallpaper();
            }
        }
        return wallpaperDrawable;
    }

    public Drawable getLockWallpaperDrawable() {
        Drawable lockDrawable = null;
        try {
            // Decodes a fresh drawable on each call and does not store it in wallpaperDrawable.
            lockDrawable = Drawable.createFromPath(FileHelper.getPicturesFile("/wallpaper.jpg").getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        }
        if (isDrawableValid(lockDrawable)) {
            return lockDrawable;
        }
        return getWallpaperDrawable();
    }

    public static boolean isDrawableValid(Drawable drawable) {
        if (drawable != null) {
            // A drawable that is not bitmap-backed counts as valid because there is no bitmap to
            // check.
            if (!(drawable instanceof BitmapDrawable)) {
                Logger.info("return valid == true");
                return true;
            } else {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    Logger.info("return valid == true");
                    return true;
                } else if (bitmap == null) {
                    Logger.error("invalid == null");
                } else if (bitmap.isRecycled()) {
                    Logger.error("invalid == Recycled");
                }
            }
        }
        Logger.warn("return valid == false");
        return false;
    }

    void loadDefaultWallpaper() {
        // A non-null field is kept as it is, so a recycled drawable is not replaced here and the
        // thread below then logs it as invalid.
        if (wallpaperDrawable == null) {
            wallpaperDrawable = AppContextHolder.getContext().getResources().getDrawable(R.drawable.setting_wallpaper_background);
        }
        Logger.info("crash new drawable == " + wallpaperDrawable);
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isDrawableValid(wallpaperDrawable)) {
                    saveWallpaperBitmap(((BitmapDrawable) wallpaperDrawable).getBitmap());
                    // Once the default is written to disk, message 100 reloads the drawables from
                    // that file.
                    handler.sendEmptyMessage(100);
                } else {
                    Logger.error("lockWinDrawable is invalid");
                }
            }
        }).start();
    }

    public void addWallpaperListener(WallpaperChangeListener listener) {
        Logger.debug("add listener == " + listener);
        if (listener != null) {
            // Null listeners are ignored; the same listener added twice is called twice.
            listeners.add(listener);
        }
    }

    public static boolean saveWallpaperBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        Logger.info("setWallpaper saveWallpaper");
        Bitmap src = null;
        try {
            // An OutOfMemoryError while cropping returns false before any file is touched.
            src = BitmapUtils.cropToCenterSquare(bitmap);
        } catch (OutOfMemoryError e1) {
            return false;
        }

        File file = null;
        try {
            file = FileHelper.getPicturesFileWithReset("/wallpaper.jpg", true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        FileHelper.saveBitmap(src, file);
        // The crop may return the input itself; only a separate copy is recycled, and the caller
        // keeps ownership of the bitmap it passed.
        if (src != bitmap) {
            src.recycle();
        }

        return true;
    }

    /**
     * Copies the current wallpaper.jpg into the local folder under the given name and returns
     * false if either file cannot be obtained or the copy throws.
     */
    public boolean saveLocalWallpaper(String file) {
        Logger.info("setWallpaper saveToLocalWallpaper");
        File desFile = null;
        try {
            desFile = FileHelper.getPicturesFileWithReset("/local/" + file, true);
        } catch (FileNotFoundException ex) {
            Logger.error("setWallpaper create failed");
            ex.printStackTrace();
            return false;
        }

        File srcFile = null;
        try {
            srcFile = FileHelper.getPicturesFileWithReset("/wallpaper.jpg", false);
        } catch (FileNotFoundException ex) {
            Logger.error("setWallpaper ori failed");
            ex.printStackTrace();
            return false;
        }
        try {
            FileHelper.copyStream(new FileInputStream(srcFile), new FileOutputStream(desFile));
        } catch (IOException ex) {
            ex.printStackTrace();
            // A partial copy is not left behind as a local wallpaper.
            desFile.delete();
            return false;
        }

        return true;
    }

    /**
     * Sends no message 100 itself; applyWallpaperItem and applyThemeWallpaper post it after
     * calling this, and it returns true even when the preference write fails.
     */
    public boolean setCurrentWallpaperItem(BaseInfo info) {
        // Any BaseInfo, including a theme, is stored as a type 1000 entry with only URL
        // and thumbnail kept.
        WallpaperInfo wallpaperInfo = new WallpaperInfo(info.getUrl(), info.getThumb());
        wallpaperInfo.setType(1000);
        currentWallpaperInfo = wallpaperInfo;
        Logger.info("init currentWallpaperInfo == " + currentWallpaperInfo);
        try {
            prefs.putString("current_wallpaper", wallpaperInfo.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
