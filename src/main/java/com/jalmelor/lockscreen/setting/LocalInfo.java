package com.jalmelor.lockscreen.setting;

import android.text.TextUtils;

import com.tormerio.commons.utils.Logger;

/**
 * Wallpaper stored on the device. Type 10 marks it as local.
 */
public class LocalInfo extends BaseInfo {

    public LocalInfo(String url) {
        super(url);
        setType(10);
    }
	
	@Override
	public String getLocalPath() {
		String ret = getUrl();
		if (!TextUtils.isEmpty(ret)) {
			if (ret.startsWith("file://")) {
				ret = ret.substring("file://".length());
				Logger.debug("path == " + ret);
			}
		} else {
			ret = "";
		}
		return ret;
	}
}
