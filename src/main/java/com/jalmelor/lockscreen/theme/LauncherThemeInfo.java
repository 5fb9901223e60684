package com.jalmelor.lockscreen.theme;

import java.util.Map;

/**
 * A launcher theme from the config list ("Application", "LauncherTheme"). Sorts by hot, hottest
 * first, like ThemeInfo.
 */
public class LauncherThemeInfo implements Comparable<LauncherThemeInfo> {
    String packageName;
    private String name;
    private String description;
    private String bannerUrl;
    private String iconUrl;
    private int hot;

    public LauncherThemeInfo(Map<String, ?> map) {
        name = String.valueOf(map.get("name"));
        description = map.get("description") == null ? "" : map.get("description").toString();
        bannerUrl = (String) map.get("banner");
        iconUrl = (String) map.get("icon");
        packageName = (String) map.get("packageName");
        if (map.get("hot") instanceof Number) {
            hot = ((Number) map.get("hot")).intValue();
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public int compareTo(LauncherThemeInfo other) {
        return other.hot - hot;
    }
}
