/*
 * Holds a media entry's source URL, thumbnail URL and integer tag, type and weight, and turns them
 * into a file name or a JSON object. The constructors trim both strings and store null as empty
 * text, but the setters store values exactly as given. getLocalPath returns empty text here, and
 * subclasses override it to give a path on disk.
 */
package com.jalmelor.lockscreen.setting;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfo {
	protected int tag = 0;
	protected String url;
	protected int type = 0;
	protected String thumb;
	protected int weight;

	public BaseInfo(String url, String thumb) {
		if (url != null) {
			this.url = url.trim();
		} else {
			this.url = "";
		}
		if (thumb != null) {
			this.thumb = thumb.trim();
		} else {
			this.thumb = "";
		}

	}

	public BaseInfo() {
		this("", "");
	}

	/**
	 * The URL also serves as the thumbnail, after the same trimming and null handling.
	 */
	public BaseInfo(String url) {
		this(url, url);
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * Returns the text after the last slash, so "a/b/c.jpg" gives "c.jpg", a URL ending in a slash
	 * gives empty text, and a URL with no slash comes back whole.
	 */
	public String getFileName() {
		if (TextUtils.isEmpty(url)) {
			return "";
		}

		int index = url.lastIndexOf("/");
		if (index < 0) {
			return url;
		}

		return url.substring(index + 1);
	}

	@Override
	public String toString() {
		return "BaseInfo [tag=" + tag + ", type=" + type + ", url=" + url + ", thumb=" + thumb + "]";
	}

	/**
	 * Empty url and thumb values are left out and weight appears only when non-zero, while tag and
	 * type are always written.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();

		if (!TextUtils.isEmpty(getUrl())) {
			jo.put("url", getUrl());
		}

		if (!TextUtils.isEmpty(getThumb())) {
			jo.put("thumb", getThumb());
		}
		jo.put("tag", getTag());
		jo.put("type", getType());
		if (weight != 0)
			jo.put("weight", weight);
		return jo;
	}

	public String getLocalPath() {
		return "";
	}

}
