/*
 * Tracks the synced lock-screen theme and decides which themes are ready to show. It combines the
 * theme list from ConfigManager, the local theme names and current theme kept by DataSyncClient,
 * and theme files on disk. downloadThemes fetches a theme's missing font files through
 * ThemeDownloader, while the inner listener counts the pending urls down and tells the registered
 * ThemeDownLoaderListener when all arrived or one failed. getAvailableThemes keeps only configured
 * themes that are recorded locally and whose resources are present, with the current theme first.
 */
package com.jalmelor.lockscreen.theme;

import android.text.TextUtils;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.util.FileHelper;
import com.jalmelor.lockscreen.util.PackageUtils;
import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SyncThemeManager {
    /**
     * Raw list of config maps, read once on first use; ThemeInfo objects are rebuilt from it on
     * every getThemeInfos call.
     */
    private List themeInfos;
    private List launcherThemeInfos;
    private ThemeInfo currentTheme;

    private ThemeDownloader downloader = new ThemeDownloader();
    private SyncDownloadListener downloadTracker = new SyncDownloadListener();

    private ThemeDownLoaderListener downloadListener;

    /**
     * Holds the urls still expected from the latest downloadThemes call; a later call replaces the
     * list, so only that batch is tracked.
     */
    class SyncDownloadListener implements ThemeDownloader.DownloadResultListener {
        List<String> pendingUrls;

        void setPendingUrls(List<String> urls) {
            this.pendingUrls = urls;
        }

        @Override
        public void downloadSuccess(String url) {
            if (pendingUrls != null && pendingUrls.contains(url)) {
                pendingUrls.remove(url);
                Logger.e("url == " + url + "  left == " + pendingUrls.size());
                // Success is reported once per batch, when the last pending url is removed.
                if (pendingUrls.size() == 0 && downloadListener != null) {
                    downloadListener.onDownloadSuccess();
                }
            }
        }

        @Override
        public void downloadFailed(String url, String reason) {
            // Each failing pending url reports onDownloadFailed, and the url stays in the list.
            if (pendingUrls != null && pendingUrls.contains(url)) {
                Logger.e("url == " + url + "  reason == " + reason + "  left == " + pendingUrls.size());
                if (downloadListener != null) {
                    downloadListener.onDownloadFailed();
                }
            }
        }
    }

    public interface ThemeDownLoaderListener {
        void onDownloadSuccess();

        void onDownloadFailed();
    }

    private static class InstanceHolder {
        private static final SyncThemeManager INSTANCE = new SyncThemeManager();
    }

    public static SyncThemeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * getCurrentTheme fills currentTheme from DataSyncClient or, failing that, from the default
     * theme.
     */
    private SyncThemeManager() {
        currentTheme = getCurrentTheme();
    }

    /**
     * Returns false, with no callback to follow, when no font is missing; otherwise starts the
     * downloads and returns true. Empty urls, files already on disk and duplicates are skipped, so
     * a font listed twice downloads once.
     */
    public boolean downloadThemes(ThemeInfo themeInfo) {
        List<String> urls = new ArrayList<>();
        if (themeInfo.getFonts() != null) {
            for (String url : themeInfo.getFonts()) {
                if (!url.isEmpty() && !isResourceReady(url) && !urls.contains(url)) {
                    urls.add(url);
                }
            }
        }

        if (urls.size() == 0) {
            return false;
        } else {
            // The tracker gets a clone, so its removals never touch the list iterated below.
            downloadTracker.setPendingUrls((List<String>) ((ArrayList<String>) urls).clone());
            downloader.setResultListener(downloadTracker);
            for (String url : urls) {
                downloader.download(url, FileHelper.getThemeFile(url));
            }
            return true;
        }
    }

    /**
     * Ready means the FileHelper theme file for the url exists and is non-empty; an empty or null
     * url is never ready.
     */
    public static boolean isResourceReady(String url) {
        if (!TextUtils.isEmpty(url) && FileHelper.isNonEmptyFile(FileHelper.getThemeFile(url))) {
            return true;
        }

        return false;
    }

    public void setDownloadListener(ThemeDownLoaderListener listener) {
        downloadListener = listener;
    }

    public List<ThemeInfo> getAvailableThemes() {
        List<String> localThemes = getLocalThemeNames();
        List<ThemeInfo> availableThemes = new ArrayList<ThemeInfo>();
        List<ThemeInfo> themeInfos = getThemeInfos();

        // With no local theme list, the result is empty.
        if (localThemes != null) {
            for (ThemeInfo info : themeInfos) {
                if (localThemes.contains(info.getName()) && isThemeUsable(info)) {
                    if (isCurrentTheme(info)) {
                        //put current theme in head of list
                        availableThemes.add(0, info);
                    } else {
                        availableThemes.add(info);
                    }

                }
            }
        }

        return availableThemes;
    }

    public void recordLocalTheme(String themeName) {
        DataSyncClient.getInstance().addLocalTheme(themeName);
    }

    private List<String> getLocalThemeNames() {
        return DataSyncClient.getInstance().getLocalThemeNames();
    }

    public void removeLocalTheme(String name) {
        DataSyncClient.getInstance().removeLocalTheme(name);
    }

    /**
     * Type 2 themes only need their package installed, and one whose package is missing is also
     * dropped from the local list. Other themes, except the one named defaulttheme, need every
     * non-empty font file on disk and their first preview cached by WallpaperManager.
     */
    private boolean isThemeUsable(ThemeInfo info) {
        if (info.getType() == 2) {

            if (!PackageUtils.isPackageInstalled(AppContextHolder.getContext(), info.getPackageNameOrDefault())) {
                removeLocalTheme(info.getName());
                return false;
            }
        } else {
            if (!TextUtils.equals(info.getName(), "defaulttheme")) {
                if (info.getFonts() != null) {
                    for (String url : info.getFonts()) {
                        if (!TextUtils.isEmpty(url) && !isResourceReady(url)) {
                            return false;
                        }
                    }
                }

                if (info.getPreviews() != null && info.getPreviews().size() > 0) {
                    String previewUrl = info.getPreviews().get(0);
                    if (!WallpaperManager.getInstance().isCached(previewUrl)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Sorted by ThemeInfo's own ordering; every call returns new objects, so this class compares
     * themes by name.
     */
    public List<ThemeInfo> getThemeInfos() {
        if(this.themeInfos == null) {
            this.themeInfos = ConfigManager.getList("Application", "Theme");
        }

        List<ThemeInfo> list = new ArrayList<ThemeInfo>();
        if (themeInfos != null && themeInfos.size() > 0) {
            Logger.debug("setting theme -- infos = " + list);
            for (int i = 0; i < themeInfos.size(); i++) {
                Map map = (Map) this.themeInfos.get(i);
                ThemeInfo themeInfo = new ThemeInfo(map);
                list.add(themeInfo);
            }
        }
        Logger.e("theme count == " + list.size());
        Collections.sort(list);
        return list;
    }



    /**
     * Same caching and rebuilding as getThemeInfos, for the LauncherTheme list.
     */
    public List<LauncherThemeInfo> getLauncherThemeInfos() {
        if(this.launcherThemeInfos == null) {
            this.launcherThemeInfos = ConfigManager.getList("Application", "LauncherTheme");
        }

        List<LauncherThemeInfo> list = new ArrayList<LauncherThemeInfo>();
        if (launcherThemeInfos != null && launcherThemeInfos.size() > 0) {
            for (int i = 0; i < launcherThemeInfos.size(); i++) {
                Map map = (Map) this.launcherThemeInfos.get(i);
                LauncherThemeInfo launcherThemeInfo = new LauncherThemeInfo(map);
                list.add(launcherThemeInfo);
            }
        }
        Collections.sort(list);
        return list;
    }

    public boolean isCurrentTheme(ThemeInfo themeInfo) {
        if (currentTheme == null || themeInfo == null) return false;
        boolean same = TextUtils.equals(currentTheme.getName(), themeInfo.getName());
        if (same) {
            Logger.e("isCurrentThemeInfo " + currentTheme.getName());
        }
        return same;
    }

    public ThemeInfo findThemeByName(String name) {
        for(ThemeInfo info : getThemeInfos()) {
            if(TextUtils.equals(info.getName(), name)) return info;
        }

        return null;
    }

    public void setCurrentTheme(ThemeInfo info) {
        if(info == null) return;

        currentTheme = info;
        try {
            DataSyncClient.getInstance().setTheme(info.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a synced theme exists and its name differs from the cached one, which
     * it then replaces; a null on either side changes nothing.
     */
    public boolean syncCurrentTheme() {
        ThemeInfo data = DataSyncClient.getInstance().getCurrentTheme();
        if (data != null && currentTheme != null) {
            if (!TextUtils.equals(currentTheme.getName(), data.getName())) {
                currentTheme = data;
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike syncCurrentTheme this can store null; the next getCurrentTheme then falls back again.
     */
    public void reloadCurrentTheme() {
        this.currentTheme = DataSyncClient.getInstance().getCurrentTheme();
    }

    public ThemeInfo getCurrentTheme() {
        if(currentTheme == null) {
            this.currentTheme = DataSyncClient.getInstance().getCurrentTheme();
        }

        // If no synced theme exists, the default theme is used.
        if(currentTheme == null) {
            this.currentTheme = getDefaultTheme();
        }

        return currentTheme;
    }

    public ThemeInfo getDefaultTheme() {
        // The config's "defaulttheme" entry, else the built-in default that ThemeManager uses.
        ThemeInfo info = findThemeByName("defaulttheme");
        return info != null ? info : ThemeInfo.createDefault();
    }
}
