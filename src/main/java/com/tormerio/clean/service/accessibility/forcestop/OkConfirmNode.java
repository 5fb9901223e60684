package com.tormerio.clean.service.accessibility.forcestop;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.clean.service.accessibility.base.NodeMatcher;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认对话框的OK按钮
 * 
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class OkConfirmNode extends NodeMatcher {
	@Override
	public Boolean match(AccessibilityEvent event) {
		if (!isSettingsEvent(event)) {
			return false;
		}
		
		try {
			List<AccessibilityNodeInfo> candidates = findCandidates(event);
			if (candidates != null && !candidates.isEmpty()
					&& candidates.size() > 0) {
				AccessibilityNodeInfo node = candidates.get(0);
				// A disabled OK returns null so a later event can try again before the 1 s timer
				// runs out.
				if (node.isEnabled()) {
					Logger.debug("ok_nodes performAction " + node.getText());
					node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
					node.recycle();
					return true;
				} else {
					Logger.debug("ok_nodes is inValid" + node.getText());
					node.recycle();
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected List<AccessibilityNodeInfo> findCandidates(AccessibilityEvent event) {
		List<AccessibilityNodeInfo> data = new ArrayList<AccessibilityNodeInfo>();
		if (!isSettingsEvent(event)) {
			return data;
		}
		
		AccessibilityNodeInfo source = event.getSource();
		AccessibilityNodeInfo node;
		
		// The standard dialog button id is tried first, then the HTC one; both need API 18.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			node = findFirstNodeById(source, "android:id/button1");
			if (node != null) {
				Logger.debug("--- found ok node from id:android:id/button1");
				data.add(node);
			} else {
				node = findFirstNodeById(source, "com.htc:id/button1");
				if (node != null) {
					Logger.debug("--- found ok node from id:com.htc:id/button1");
					data.add(node);
				}
			}
		}

		// Devices below API 18, or with neither id, fall back to the Settings OK label.
		if (data.isEmpty()) {
			node = findNodeByTextResource(source, "dlg_ok");
			if (node != null) {
				Logger.debug("--- found ok node from id:dlg_ok");
				data.add(node);
			}
		}
		
		return data;
	}

}
