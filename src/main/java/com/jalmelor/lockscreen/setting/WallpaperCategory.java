package com.jalmelor.lockscreen.setting;

import java.util.List;
import java.util.Map;

/**
 * A wallpaper category or feature from the config: its name, titles, thumbnail and the config
 * entries of its wallpapers. Hotter categories sort first.
 */
public class WallpaperCategory extends WallpaperInfo implements Comparable {
    private String name;
    private String title;
    private String subtitle;
    private List<Map<String, Object>> wallpapers;
    private int hot;

    public WallpaperCategory(String thumbnail) {
        super(thumbnail);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List<Map<String, Object>> getWallpapers() {
        return wallpapers;
    }

    public void setWallpapers(List<Map<String, Object>> wallpapers) {
        this.wallpapers = wallpapers;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    @Override
    public int compareTo(Object other) {
        return ((WallpaperCategory) other).hot - hot;
    }
}
