/*
 * Supplies the settings screens with wallpaper lists and tracks the current wallpaper through a
 * single shared instance. Featured, category and daily lists are built lazily from "Application"
 * config entries and cached until a "customize_config_changed" notification clears them. Category
 * lists are rotated by a day-based offset, so their order changes daily while staying fixed within
 * a day. Local wallpapers come from files in the storage "local" folder. setWallpaper records the
 * choice, notifies listeners and saves the image on a background thread, and the handler then
 * persists the choice through DataSyncClient only if it is still current.
 */
package com.jalmelor.lockscreen.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.FileHelper;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.EventBundle;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

public class WallpaperManager {

    /**
     * Created eagerly when the class loads, so the constructor reads the stored current wallpaper
     * and subscribes to config changes at that moment.
     */
    private static WallpaperManager instance = new WallpaperManager();

    public static WallpaperManager getInstance() {
        return instance;
    }

    /**
     * Returns the disk-cache entry for the URL, which may not exist yet; use isCached to also
     * check that the file is present.
     */
    public File getCachedFile(String url) {
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        File cacheFile = cache.get(url);
        return cacheFile;
    }

    /**
     * False when there is no disk cache, no entry for the URL, or the entry's file is missing.
     */
    public boolean isCached(String url) {
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        File cacheFile = null;
        if (cache != null) {
            cacheFile = cache.get(url);
            if (cacheFile != null) {
                return cacheFile.exists();
            }
        }
        return false;
    }


    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that built the singleton. It receives message 100 from downloadWallpaper with the saved
     * image's URL as obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.log("setWallpaper what == " + msg.what + "  obj == " + msg.obj + "  cur == " + currentWallpaper);
            if (msg.what == 100 && msg.obj != null && currentWallpaper != null) {
                // The URL is compared at delivery time, so a save that finishes after another
                // setWallpaper call is dropped rather than overwriting the newer choice.
                if (TextUtils.equals(msg.obj.toString(), currentWallpaper.getUrl())) {
                    try {
                        DataSyncClient.getInstance().setWallpaper(currentWallpaper.toJson().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.log("setWallpaper not match");
                }
            }
        }
    };
    /**
     * Set from stored JSON at construction and replaced by every setWallpaper call; stays null if
     * the stored JSON fails to parse.
     */
    private WallpaperInfo currentWallpaper = null;
    private List<WallpaperCategory> categories = new ArrayList<>();
    private List<WallpaperCategory> wallpaperFeatures = new ArrayList<>();
    private List<WallpaperInfo> dailyWallpapers = new ArrayList<>();

    private WallpaperManager() {
        // Fills currentWallpaper from the JSON that DataSyncClient holds before any caller can ask
        // isCurrent.
        loadCurrentWallpaper();
        // Cached config lists are rebuilt on next access after the config changes
        NotificationCenter.addObserver("customize_config_changed", new NotificationObserver() {
            @Override
            public void onReceive(String name, EventBundle bundle) {
                if ("customize_config_changed".equals(name)) {
                    dailyWallpapers.clear();
                    categories.clear();
                    wallpaperFeatures.clear();
                }
            }
        });
    }

    /**
     * Built once per config version. A missing key becomes the string "null" through
     * String.valueOf, and a config without features leaves the list empty, so the next call reads
     * the config again.
     */
    public List<WallpaperCategory> getFeatures() {
        if (wallpaperFeatures.size() == 0) {
            List featureList = com.tormerio.commons.config.ConfigManager.getList("Application", "WallpaperFeature");
            if (featureList != null && featureList.size() > 0) {
                for (int i = 0; i < featureList.size(); i++) {
                    Map featureMap = (Map) featureList.get(i);
                    WallpaperCategory f = new WallpaperCategory((String.valueOf(featureMap.get("thumbnail"))));
                    f.setName(String.valueOf(featureMap.get("name")));
                    f.setTitle(String.valueOf(featureMap.get("title")));
                    f.setSubtitle(String.valueOf(featureMap.get("subtitle")));
                    f.setWallpapers((List<Map<String, Object>>) featureMap.get("Wallpaper"));
                    wallpaperFeatures.add(f);
                }
            }
        }
        return wallpaperFeatures;
    }

    /**
     * Categories are read into a temporary list, and the cache is filled only when there are at
     * least 8, so with fewer the method returns an empty list and reads the config again on each
     * call.
     */
    public List<WallpaperCategory> getCategories() {
        if (categories.size() == 0) {
            List categoryList = com.tormerio.commons.config.ConfigManager.getList("Application", "WallpaperCategory");

            List<WallpaperCategory> categoryResultList = new ArrayList<>();
            if (categoryList != null && categoryList.size() > 0) {
                for (int i = 0; i < categoryList.size(); i++) {
                    Map categoryMap = (Map) categoryList.get(i);
                    WallpaperCategory category = new WallpaperCategory((String.valueOf(categoryMap.get("thumbnail"))));
                    category.setName(String.valueOf(categoryMap.get("name")));
                    category.setWallpapers((List<Map<String, Object>>) categoryMap.get("Wallpaper"));
                    // The cast needs "hot" to be present and an Integer in every category entry.
                    category.setHot((int) (Integer) categoryMap.get("hot"));
                    categoryResultList.add(category);
                }
            }

            // After sorting, the first 4 are taken in order, then the last 4 in reverse, then the
            // middle ones. For sorted A..J this gives A B C D J I H G E F.
            if (categoryResultList.size() >= 8) {
                Collections.sort(categoryResultList);
                int size = categoryResultList.size();
                int lastIndex = size - 1;
                int tagsCount = 4;
                for (int i = 0; i < tagsCount; i++) {
                    categories.add(categoryResultList.get(i));
                }
                for (int i = 0; i < tagsCount; i++) {
                    categories.add(categoryResultList.get(lastIndex--));
                }
                for (int i = 0; i < size - tagsCount * 2; i++) {
                    categories.add(categoryResultList.get(tagsCount + i));
                }
            }

        }
        return categories;
    }

    /**
     * Day count from a fixed reference day, treating every year as 365 days, then multiplied by 10
     * and made non-negative. Three days after the reference day in the same year gives offset 3
     * and a result of 30.
     */
    public int getDayOffset() {
        Calendar today = Calendar.getInstance();
        Calendar ca = Calendar.getInstance();
        ca.set(2016, Calendar.JULY, 7);
        int defaultYear = ca.get(Calendar.YEAR);
        int defaultDay = ca.get(Calendar.DAY_OF_YEAR);
        Logger.log("today is default year == " + defaultYear + " default day == " + defaultDay);

        today.setTime(new Date());
        int year = today.get(Calendar.YEAR);
        int day = today.get(Calendar.DAY_OF_YEAR);
        Logger.log("today is year + " + year + " today day == " + day);
        int offset = (year - defaultYear) * 365 + (day - defaultDay);
        Logger.log("today is " + offset + " forward 2016.7.7");
        return Math.abs(offset * 10);
    }

    /**
     * Linear search by name over the lazily built features; returns null when no name matches.
     */
    public WallpaperCategory findFeature(final String name) {
        WallpaperCategory infos = null;
        for (WallpaperCategory input : getFeatures()) {
            if (TextUtils.equals(input.getName(), name)) {
                infos = input;
                break;
            }
        }
        Logger.trace("infos == " + infos);
        return infos;
    }


    /**
     * Rotated by today's offset, so the same category shows a different first wallpaper each day.
     */
    public List<WallpaperInfo> getCategoryWallpapers(String name) {
        int offset = getDayOffset();
        return getRotatedWallpapers(getCategories(), name, offset);
    }

    /**
     * Same entry keys as getRotatedWallpapers ("1080x1920" for the full image, "Thumbnail" for the
     * preview) but in config order with no rotation; a null category gives an empty list.
     */
    public List<WallpaperInfo> getWallpapers (WallpaperCategory category) {
        List<WallpaperInfo> wallpapers = new ArrayList<>();
        if (category != null) {
            List<Map<String, Object>> wallpaperList = category.getWallpapers();
            if (wallpaperList != null && wallpaperList.size() > 0) {
                for (int i = 0; i < wallpaperList.size(); i++) {
                    Map info = (Map) wallpaperList.get(i);
                    String url = (String) info.get("1080x1920");
                    String thumb = (String) info.get("Thumbnail");
                    wallpapers.add(new WallpaperInfo(url, thumb));
                }
            }
        }
        return wallpapers;
    }

    /**
     * Finds the first category with the given name, builds its wallpapers, then rotates them right
     * by offset mod size. With 7 wallpapers and offset 30, the offset becomes 2 and the result is
     * items 5, 6, 0, 1, 2, 3, 4. An unknown name or an empty category gives an empty list.
     */
    private List<WallpaperInfo> getRotatedWallpapers(List<WallpaperCategory> categoryList, String name, int offset) {
        List<WallpaperInfo> result = new ArrayList();
        List<WallpaperInfo> wallpapers = new ArrayList<>();
        WallpaperCategory category = null;
        for (int i = 0; i < categoryList.size(); i++) {
            if (TextUtils.equals(categoryList.get(i).getName(), name)) {
                category = categoryList.get(i);
                break;
            }
        }
        if (category != null) {
            List<Map<String, Object>> wallpaperList = category.getWallpapers();
            if (wallpaperList != null && wallpaperList.size() > 0) {
                for (int i = 0; i < wallpaperList.size(); i++) {
                    Map info = (Map) wallpaperList.get(i);
                    String url = (String) info.get("1080x1920");
                    String thumb = (String) info.get("Thumbnail");
                    wallpapers.add(new WallpaperInfo(url, thumb));
                }
            }
        }
        if (wallpapers.size() == 0) {
            return result;
        }
        // An offset equal to the size is left as is and yields the original order; any smaller
        // offset stays below the size, so the sum computed next is never negative.
        if (offset > wallpapers.size()) {
            offset = offset % wallpapers.size();
        }
        for (int i = 0; i < wallpapers.size(); i++) {
            int targetIndex = (i + wallpapers.size() - offset) % wallpapers.size();
            if (targetIndex < wallpapers.size()) {
                result.add(wallpapers.get(targetIndex));
            }
        }
        return result;
    }

    /**
     * Orders files newest first by last-modified time; comparing the sign of the difference keeps
     * ties equal.
     */
    class FileModifiedComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareByModified((File) object1, (File) object2);
        }

        public int compareByModified(File file1, File file2) {
            long compared = file1.lastModified() - file2.lastModified();
            return compared > 0 ? -1 : (compared == 0 ? 0 : 1);
        }
    }

    public interface WallpaperChangeListener {
        void onWallpaperSet(int type, String path);
    }

    /**
     * For each category, takes up to its last 6 rotated wallpapers, from the end backwards, so a
     * category with 3 wallpapers adds indices 2, 1 and 0. The combined list is shuffled with a
     * seed built from today's year, month and day, so the order is stable all day and changes the
     * next day.
     */
    public List<WallpaperInfo> getRecommendedWallpapers() {
        List<WallpaperInfo> wallpapers = new ArrayList<>();
        List<WallpaperCategory> categories = getCategories();
        int offset = Math.abs(getDayOffset());
        for (int i = 0; i < categories.size(); i++) {
            WallpaperCategory category = categories.get(i);
            int factor = category.getWallpapers().size() - 1;
            for (int j = 0; j < 6; j++) {
                if (factor >= 0 && getRotatedWallpapers(categories, category.getName(), offset).size() > factor) {
                    wallpapers.add(getRotatedWallpapers(categories, category.getName(), offset).get(factor));
                }
                factor -= 1;
            }
        }
        Calendar c = Calendar.getInstance();
        int date = (c.get(Calendar.YEAR)) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
        Collections.shuffle(wallpapers, new Random(date));
        return wallpapers;
    }

    /**
     * Loads entries with a "Date" key once per config version as type 3, with the date stored as
     * weight and sorted newest first. Each call then returns only the entries whose date is not
     * after today.
     */
    public List<WallpaperInfo> getDailyWallpapers() {
        if (dailyWallpapers.size() == 0) {
            List categoryList = com.tormerio.commons.config.ConfigManager.getList("Application", "WallpaperDaily");
            if (categoryList != null && categoryList.size() > 0) {
                for (int i = 0; i < categoryList.size(); i++) {
                    Map info = (Map) categoryList.get(i);
                    if (info.containsKey("Date")) {
                        int date = com.tormerio.commons.utils.MapUtils.getInt(info, "Date");
                        WallpaperInfo wallpaper = new WallpaperInfo(
                                com.tormerio.commons.utils.MapUtils.getString(info, "1080x1920"),
                                com.tormerio.commons.utils.MapUtils.getString(info, "Thumbnail"));
                        wallpaper.setWeight(date);
                        wallpaper.setType(3);
                        dailyWallpapers.add(wallpaper);
                    }
                }
                Collections.sort(dailyWallpapers, new WallpaperDateComparator());
            }
        }
        List<WallpaperInfo> wallpapers = new ArrayList<>();
        int today = getTodayDate();
        for (WallpaperInfo wallpaper : dailyWallpapers) {
            if (wallpaper.getWeight() <= today) {
                wallpapers.add(wallpaper);
            }
        }
        return wallpapers;
    }

    /**
     * Encodes today as year*10000 + month*100 + day, so numeric order matches calendar order and
     * can be compared directly with the configured "Date" values.
     */
    private int getTodayDate() {
        Calendar c = Calendar.getInstance();
        int date = (c.get(Calendar.YEAR)) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
        Logger.log("daily limit date == " + date);
        return date;
    }

    public List<WallpaperInfo> getLocalWallpapers() {
        List<WallpaperInfo> wallpapers = new ArrayList<>();
        try {
            File sdcard = FileHelper.getStorageDir();
            String path = sdcard.getAbsolutePath() + "/local/";
            File dir = new File(path);
            if (dir.exists()) {
                File[] localFiles = dir.listFiles();
                if (localFiles != null && localFiles.length > 0) {
                    Arrays.sort(localFiles, new FileModifiedComparator());
                    for (File f : localFiles) {
                        Logger.trace("path == " + f.getAbsolutePath() + "  name == " + f.getName());
                        String wallpaperUrl = "file://" + f.getAbsolutePath();
                        WallpaperInfo wallpaper = new WallpaperInfo(wallpaperUrl);
                        wallpaper.setType(1);
                        wallpapers.add(wallpaper);
                    }
                }
            } else {
                Logger.trace("local path not exists");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Without a storage folder there are no local wallpapers.
        }
        return wallpapers;
    }

    /**
     * Compares the URL held in memory with the one DataSyncClient currently stores; false when
     * either is missing or the stored JSON does not parse.
     */
    public boolean isCurrentChanged() {
        WallpaperInfo wallpaper = null;
        try {
            wallpaper = WallpaperInfo.fromJson(DataSyncClient.getInstance().getCurrentWallpaperInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (currentWallpaper != null && wallpaper != null) {
            return !TextUtils.equals(currentWallpaper.getUrl(), wallpaper.getUrl());
        }
        return false;
    }

    /**
     * Matches by file name rather than URL, so the same file reached through different URLs still
     * counts as current.
     */
    public boolean isCurrent(WallpaperInfo wallpaper) {
        if (currentWallpaper != null && wallpaper != null) {
            boolean same = TextUtils.equals(currentWallpaper.getFileName(), wallpaper.getFileName());
            if (same) {
                Logger.log("setWallpaper wallpaper" + currentWallpaper.getFileName());
            }
            return same;
        }
        return false;
    }

    public void loadCurrentWallpaper() {
        try {
            currentWallpaper = WallpaperInfo.fromJson(DataSyncClient.getInstance().getCurrentWallpaperInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLocalPath(WallpaperInfo wallpaper) {
        if (1 == wallpaper.getType() || 1000 == wallpaper.getType()) {
            String path = wallpaper.getUrl();
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("file://")) {
                    path = path.substring("file://".length());
                    Logger.trace("path == " + path);
                }
                return path;
            }
        }
        return "";
    }

    public WallpaperInfo createLocalWallpaper(String path) {
        String wallpaperPath = "file://" + path;
        WallpaperInfo wallpaper = new WallpaperInfo(wallpaperPath);
        wallpaper.setType(1);
        wallpaper.setType(1);
        return wallpaper;
    }

    /**
     * Records the wallpaper and notifies listeners right away, before the background save
     * finishes; DataSyncClient is updated later, only after a successful save, through the
     * handler.
     */
    public void setWallpaper(final WallpaperInfo wallpaper, boolean refresh) {
        downloadWallpaper(wallpaper);
        Logger.log("setWallpaper info == " + wallpaper);
        currentWallpaper = wallpaper;
        if (listeners != null) {
            Logger.log("setWallpaper size == " + listeners.size());
            for (WallpaperChangeListener listener: listeners) {
                Logger.log("setWallpaper listener == " + listener);
                if (listener != null) {
                    listener.onWallpaperSet(currentWallpaper.getType(), currentWallpaper.getUrl());
                }
            }
        }
    }

    /**
     * The bitmap is saved before it is recycled. Message 100 is sent only when the save
     * succeeded, so a failed load or save leaves the recorded wallpaper as it was.
     */
    private void downloadWallpaper(final WallpaperInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(info.getUrl());
                boolean saved = com.jalmelor.lockscreen.WallpaperManager.saveWallpaperBitmap(bitmap);
                // Type 200 wallpapers are saved as the bitmap but not recorded with
                // saveLocalWallpaper.
                if (saved && info.getType() != 200) {
                    com.jalmelor.lockscreen.WallpaperManager.getInstance().saveLocalWallpaper(info.getFileName());
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (!saved) {
                    return;
                }
                Message message = Message.obtain();
                message.what = 100;
                message.obj = info.getUrl();
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice per setWallpaper call.
     */
    private List<WallpaperChangeListener> listeners = new ArrayList<>();

    public void addListener(WallpaperChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
            Logger.log("setWallpaper listener == " + listener + "  size == " + listeners.size());
        }
    }

    /**
     * Removes one occurrence and returns true for any non-null listener, whether or not it was
     * registered.
     */
    public boolean removeListener(WallpaperChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
            return true;
        }
        return false;
    }

    /**
     * Full-colour ARGB_8888 decoding, cached in memory and on disk and scaled exactly to the
     * target view.
     */
    public DisplayImageOptions getDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Uses RGB_565, two bytes per pixel instead of four, and passes the screen size in the
     * decoding options, for images loaded from local files.
     */
    public DisplayImageOptions getLocalDisplayOptions() {
        BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        imageOptions.outHeight = DisplayUtils.getScreenHeight(AppContextHolder.getContext());
        imageOptions.outWidth = DisplayUtils.getScreenWidth(AppContextHolder.getContext());
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(imageOptions)
                .build();
    }

    /**
     * Check the bitmap data is loading or not.
     * @return true: is in memory or disk
     * false: neither in memory nor disk
     */
    public static boolean isLoading(String path) {
        return isInMemory(path) || isOnDisk(path);
    }

    /** Image is in memory now */
    public static boolean isInMemory(String path) {
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(path);
        if (bitmap != null) {
            Logger.trace("onLoading in memory");
            return true;
        }
        Logger.trace("onLoading NOT in memory");
        return false;
    }

    /** Image is on disk now */
    public static boolean isOnDisk(String path) {
        // The path is used as the disk-cache key, the same way isCached uses the URL.
        File bitmapFile = ImageLoader.getInstance().getDiscCache().get(path);
        if (bitmapFile != null && bitmapFile.exists()) {
            Logger.log("onLoading on disk");
            return true;
        }
        Logger.log("onLoading NOT on disk");
        return false;
    }

    /**
     * Orders wallpapers by weight descending; for daily wallpapers the weight is the date, so a
     * weight of 20 sorts before 10 and the newest comes first.
     */
    public class WallpaperDateComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareWallpapers((WallpaperInfo) o1, (WallpaperInfo) o2);
        }

        public int compareWallpapers(WallpaperInfo w1, WallpaperInfo w2) {
            int a = w1.getWeight();
            int b = w2.getWeight();
            return a > b ? -1 : (a == b ? 0 : 1);
        }
    }

}
