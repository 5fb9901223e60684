package com.tormerio.clean.service.accessibility.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.app.framework.AppContextHolder;

import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class NodeMatcher {
	// 当前Activity是否是settings
	protected boolean isSettingsEvent (AccessibilityEvent event) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return false;
		}
		
		if (event == null) {
			return false;
		}
		CharSequence pkg = event.getPackageName();
		if (TextUtils.isEmpty(pkg)) {
			return false;
		}
		
		if (!event.getPackageName().equals("com.android.settings")) {
			return false;
		}
		
		AccessibilityNodeInfo node = event.getSource();
		if (node == null) {
			return false;
		}
		return true;
	}
	
	public abstract Boolean match(AccessibilityEvent event);
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected AccessibilityNodeInfo findNodeById (AccessibilityNodeInfo source, String id, int index) {
		// Lookup by view id only exists from API 18.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return null;
		}

		if (source == null || TextUtils.isEmpty(id)) {
			return null;
		}
		
		List<AccessibilityNodeInfo> infos = source.findAccessibilityNodeInfosByViewId(id);
		if (infos == null) {
			return null;
		}
		
		if (infos.size() < index + 1) {
			return null;
		}
		
		return infos.get(index);
	}
	
	/**
	 * Unlike findNodeById, this does not check source or id for null.
	 */
	protected AccessibilityNodeInfo findFirstNodeById (AccessibilityNodeInfo source, String id) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return null;
		}

		List<AccessibilityNodeInfo> infos = source.findAccessibilityNodeInfosByViewId(id);
		if (infos != null && !infos.isEmpty()) {
			return infos.get(0);
		} else {
			return null;
		}
	}
	
	//根据settings的字符串资源寻找Text对应的node
	protected AccessibilityNodeInfo findNodeByTextResource (AccessibilityNodeInfo source, String name) {
		Resources res = getSettingsResources();
		if (res == null) {
			return null;
		}
		
		// A zero id means the resource does not exist in this Settings build.
		int id = res.getIdentifier(name, "string", "com.android.settings");
		if (id == 0) {
			return null;
		}
		String mText = res.getString(id);
		
		List<AccessibilityNodeInfo> infos = source.findAccessibilityNodeInfosByText(mText);
		if (infos == null || infos.isEmpty()) {
			return null;
		}
		
		// When the label is empty, the first search hit is used instead of an exact comparison.
		if (TextUtils.isEmpty(mText)) {
			if (infos.size() >= 1) {
				return infos.get(0);
			} else {
				return null;
			}
		}
		
		// The text search also matches substrings, so only a case-insensitive exact match is
		// accepted.
		for(final AccessibilityNodeInfo node : infos) {
			CharSequence text = node.getText();
			if (!TextUtils.isEmpty(text) && text.toString().equalsIgnoreCase(mText)) {
				return node;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null when the Settings package context cannot be created.
	 */
	protected Resources getSettingsResources() {
		Resources res = null;
		try {
			Context ctx = AppContextHolder.getContext().createPackageContext("com.android.settings", Context.CONTEXT_IGNORE_SECURITY);
			res = ctx.getResources();
		} catch (Exception e) {
			//ignore
		}
		
		return res;
	}
	
	protected boolean isHtcDevice() {
		// The device name is lowercased with the English locale so locale case rules cannot break
		// the "htc" check.
		return Build.DEVICE.toLowerCase(Locale.ENGLISH).contains("htc");
	}
	abstract protected List<AccessibilityNodeInfo> findCandidates(AccessibilityEvent event);
}
