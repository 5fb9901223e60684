package com.tormerio.clean.service.accessibility.cache;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.clean.service.accessibility.base.NodeMatcher;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

@TargetApi(18)
public class CacheEntryNode extends NodeMatcher {
	@Override
	public Boolean match(AccessibilityEvent event) {
		if (!isSettingsEvent(event)) {
			return false;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// 当前版本无法使用ViewId查找
			return false;
		}

		try {
			List<AccessibilityNodeInfo> candidates = findCandidates(event);
			if (candidates != null && !candidates.isEmpty()
					&& candidates.size() > 0) {
				AccessibilityNodeInfo node = candidates.get(0);
				if (node.isEnabled()) {
					Logger.debug("enter cache UI ");
					// Clicking does not complete the run; a later event on the cache screen lets
					// ClearCacheNode act.
					node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
				}
				node.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	@TargetApi(18)
	protected List<AccessibilityNodeInfo> findCandidates(
			AccessibilityEvent event) {

		List<AccessibilityNodeInfo> data = new ArrayList<AccessibilityNodeInfo>();
		if (!isSettingsEvent(event)) {
			return data;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// 当前版本无法使用ViewId查找
			return data;
		}

		AccessibilityNodeInfo source = event.getSource();
		
		// The second title is tried first; HTC devices, or pages with only one title, use the
		// first.
		AccessibilityNodeInfo node = findNodeById(source, "android:id/title", 1);
		
		// HTC系统的菜单位置不一样
		if (node == null || isHtcDevice()) {
			node = findNodeById(source, "android:id/title", 0);
		}
		
		// 取标题的父节点作为点击目标
		if (node != null && node.getParent() != null) {
			data.add(node.getParent());
		}

		return data;
	}

}
