package com.tormerio.clean.service.accessibility.cache;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.clean.service.accessibility.base.NodeMatcher;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单，使用名称进行匹配
 * 
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ClearCacheNode extends NodeMatcher {
	@Override
	public Boolean match(AccessibilityEvent event) {
		if (!isSettingsEvent(event)) {
			return false;
		}

		try {
			List<AccessibilityNodeInfo> candidates = findCandidates(event);
			if (candidates != null && !candidates.isEmpty()) {
				for (int i = 0; i < candidates.size(); i++) {
					AccessibilityNodeInfo node = candidates.get(i);
					// Only a Button is clicked, which keeps a matching label elsewhere from being
					// pressed.
					if (node.getClassName().equals("android.widget.Button")) {
						if (node.isEnabled()) {
							Logger.info("Clear Cache performAction "
									+ node.getText());
							node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
							// Every candidate is recycled on every path, so nodes from
							// findCandidates must not be used afterwards.
							node.recycle();
							return true;
						} else {
							node.recycle();
							return null;
						}
					} else {
						node.recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected List<AccessibilityNodeInfo> findCandidates(
			AccessibilityEvent event) {

		List<AccessibilityNodeInfo> data = new ArrayList<AccessibilityNodeInfo>();
		if (!isSettingsEvent(event)) {
			return data;
		}

		AccessibilityNodeInfo source = event.getSource();

		// Matching by the resource label comes first; matching by position is only a fallback.
		AccessibilityNodeInfo node = findNodeByTextResource(source,
				"clear_cache_btn_text");
		if (node != null) {
			Logger.debug("found clear chache node from id:clear_cache_btn_text");
			data.add(node);
		} else {
			// HTC设备上按钮的位置不同
			if (isHtcDevice()) {
				// Among the generic button ids, the clear button is the third on HTC devices and
				// the second on others.
				node = findNodeById(source, "com.android.settings:id/button",
						2);
			} else {
				node = findNodeById(source, "com.android.settings:id/button",
						1);
			}
			if (node != null) {
				Logger.debug("found stop node from id:com.android.settings:id/button");
				data.add(node);
			}
		}

		return data;
	}

}
