/*
 * Wallpaper entry built on BaseInfo: the constructors set the thumb and url, getLocalPath turns
 * the entry into a file path according to its type, and fromJson rebuilds an entry from a JSON
 * string. In fromJson, the optional keys url, thumb, tag, type and weight are copied onto a fresh
 * instance.
 */
package com.jalmelor.lockscreen.setting;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.tormerio.commons.utils.Logger;

/**
 * Declaration {@code WallpaperInfo} which is the infor of wallpaper
 *
 *
 */
public class WallpaperInfo extends BaseInfo {

    public WallpaperInfo() {
        super("", "");
    }

    /**
     * Single-url form: the same url serves as both the thumbnail and the full image.
     */
    public WallpaperInfo(String url) {
        super(url, url);
    }

    public WallpaperInfo(String thumb, String url) {
        super(thumb, url);
    }

    @Override
    public String getLocalPath() {
        // types 1 and 1000 keep a local path in the url; type 0 is looked up in the download cache
        if (1 == getType() || 1000 == getType()) {
            String path = getUrl();
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("file://")) {
                    path = path.substring("file://".length());
                    Logger.debug("path == " + path);
                }
                return path;
            }
        } else if (getType() == 0) {
            File file = WallpaperManager.getInstance().getCachedFile(getUrl());
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            }
        }

        // An empty string, never null, is returned for other types, for an empty url, and for a
        // cache file that is null or missing.
        return "";
    }

    @Override
    public String toString() {
        return "WallpaperInfo [tag=" + tag + ", type=" + type + ", url=" + url + ", thumb=" + thumb + "]";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Adds nothing to the base JSON.
        JSONObject jsonObject = super.toJson();
        return jsonObject;
    }

    /**
     * Returns null for a null or empty string. Malformed JSON, or a tag, type or weight that is
     * not an integer, throws JSONException. Absent keys leave the values set by the no-argument
     * constructor.
     */
    public static WallpaperInfo fromJson(String string) throws JSONException {
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(string);
        WallpaperInfo baseInfo = new WallpaperInfo();
        if (jsonObject.has("url")) {
            baseInfo.setUrl(jsonObject.getString("url"));
        }

        if (jsonObject.has("thumb")) {
            baseInfo.setThumb(jsonObject.getString("thumb"));
        }

        if (jsonObject.has("tag")) {
            baseInfo.setTag(jsonObject.getInt("tag"));
        }

        if (jsonObject.has("type")) {
            baseInfo.setType(jsonObject.getInt("type"));
        }

        if (jsonObject.has("weight")) {
            baseInfo.setWeight(jsonObject.getInt("weight"));
        }

        return baseInfo;
    }
}
