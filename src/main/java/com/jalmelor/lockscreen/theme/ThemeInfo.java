/*
 * Holds one lock-screen theme entry on top of the fields kept by BaseInfo: its image URL,
 * thumbnail, name, owning package, popularity score, preview images and fonts. Entries come from
 * three places: a server-style map through the map constructor, a bundled fallback through
 * createDefault, or a saved JSON string through fromJson. toJson writes the subset that fromJson
 * reads back. Sorting goes through compareTo, which orders entries by the hot score.
 */
package com.jalmelor.lockscreen.theme;

import android.text.TextUtils;

import com.jalmelor.lockscreen.setting.BaseInfo;
import com.tormerio.app.framework.AppContextHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeInfo extends BaseInfo implements Comparable {
	private String name;
    private String packageName;
    private int hot;

    /**
     * Delegates to compareHot, so a sorted list puts the highest hot value first.
     */
    @Override
    public int compareTo(Object thatObj) {
        return compareHot((ThemeInfo) thatObj);
    }



    public ThemeInfo() {
	}

    private List<String> previews;

    private Collection<String> fonts;

	@SuppressWarnings("unchecked")
	public ThemeInfo(Map<String, Object> map) {
        List<String> hd = (List<String>) map.get("HD");
        this.url = hd.get(0);
		this.thumb = map.get("thumbnail").toString();
		this.name = map.get("name").toString();
        this.packageName = (map.get("packageName") == null) ? "" : map.get("packageName").toString();

        if (map.get("hot") != null) {
            this.hot = (int)map.get("hot");
        }

        // isAPK is read only when it is a Boolean, so any other value leaves type unchanged.
        if (map.get("isAPK") != null && (map.get("isAPK") instanceof Boolean)) {
            if ((boolean)map.get("isAPK")) {
                // type 2 marks a theme shipped as a separate APK
                this.type = 2;
            }
        }

        this.previews = hd;

        if (map.get("font") != null) {
            Map<String, String> fontMap = (Map<String, String>) map.get("font");
            // Only the values of the font map are kept; its keys are dropped.
            fonts = fontMap.values();
        }

    }

    /**
     * Builds the fallback theme, whose url and first preview are the same bundled asset.
     * packageName is empty so getPackageNameOrDefault resolves it to the host app's package, and
     * hot stays 0.
     */
    public static ThemeInfo createDefault() {
        ThemeInfo themeInfo = new ThemeInfo();

        themeInfo.url = "assets://theme_defaulttheme_wallpaper.jpg";
        themeInfo.thumb = "http://cdn.themes.example/apps/lockscreen/theme/2.0.0/default/Thumbnail.jpg";
        themeInfo.name = "defaulttheme";
        themeInfo.packageName = "";

        themeInfo.previews = new ArrayList<>();
        themeInfo.previews.add("assets://theme_defaulttheme_wallpaper.jpg");
        themeInfo.previews.add("http://cdn.themes.example/apps/lockscreen/theme/2.0.0/default/preview_2.jpg");
        themeInfo.previews.add("http://cdn.themes.example/apps/lockscreen/theme/2.0.0/default/preview_3.jpg");

        return themeInfo;
    }

    public List<String> getPreviews() {
        return previews;
    }

    public Collection<String> getFonts() {
        return fonts;
    }

    /**
     * An empty or null packageName means the theme lives in the host app itself.
     */
    public String getPackageNameOrDefault() {
        return !TextUtils.isEmpty(packageName) ? packageName : AppContextHolder.getContext().getPackageName();
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject obj = super.toJson();
		obj.put("name", name);
        obj.put("packageName", packageName);
		return obj;
	}

	@Override
	public String toString() {
		return "ThemeInfo {" +
				"name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
				", hot=" + hot +
				"}  " + super.toString();
	}
	
	/**
	 * Returns null for a null or empty string, and malformed JSON throws. Each key is applied only
	 * if present, so absent ones keep constructor defaults. hot, previews and fonts are never
	 * restored.
	 */
	public static ThemeInfo fromJson(String jsonInfo) throws JSONException {
		if (TextUtils.isEmpty(jsonInfo)) {
			return null;
		}
		JSONObject obj = new JSONObject(jsonInfo);
		ThemeInfo tInfo = new ThemeInfo();
		if (obj.has("url")) tInfo.setUrl(obj.getString("url"));
		if (obj.has("thumb")) tInfo.setThumb(obj.getString("thumb"));
		if (obj.has("tag")) tInfo.setTag(obj.getInt("tag"));
		if (obj.has("type")) tInfo.setType(obj.getInt("type"));
		if (obj.has("name")) tInfo.setName(obj.getString("name"));
        if (obj.has("packageName")) tInfo.packageName = obj.getString("packageName");
		
		return tInfo;
	}

    /**
     * With this.hot 3 and newInfo.hot 7 the result is 4, so this entry sorts after the hotter one.
     */
    public int compareHot(ThemeInfo newInfo) {

        return newInfo.hot - this.hot;

    }
}
