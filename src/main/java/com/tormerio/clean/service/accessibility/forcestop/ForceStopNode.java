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
 * 简单，使用名称进行匹配
 * 
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ForceStopNode extends NodeMatcher {
	@Override
	public Boolean match(AccessibilityEvent event) {
		if (!isSettingsEvent(event)) {
			return false;
		}
		
		try {
			List<AccessibilityNodeInfo> candidates = findCandidates(event);
			if (candidates != null && !candidates.isEmpty()) {
				for(int i=0;i<candidates.size();i++) {
					AccessibilityNodeInfo node = candidates.get(i);
					if(node.getClassName().equals("android.widget.Button")) {//判断stop_nodes是否是按钮
						if(node.isEnabled()) {
							Logger.debug("stop_nodes performAction " + node.getText());
							node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
							node.recycle();
							return null;
						} else {
							Logger.debug("ForceStop not available! isEnabled:" + node.isEnabled());
							node.recycle();
							return true;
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
	protected List<AccessibilityNodeInfo> findCandidates(AccessibilityEvent event) {
		List<AccessibilityNodeInfo> data = new ArrayList<AccessibilityNodeInfo>();
		
		if (!isSettingsEvent(event)) {
			return data;
		}
		
		// Lookups go from most to least specific: view id, then the force_stop, common_force_stop
		// and finish_application labels, each tried only if the previous one found nothing.
		AccessibilityNodeInfo source = event.getSource();
		AccessibilityNodeInfo node;

		//1. Force Stop button with ViewId
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			List<AccessibilityNodeInfo> list = new ArrayList<AccessibilityNodeInfo>();
			// This list is only used for logging; the node is actually taken by findFirstNodeById
			// below.
			list = source.findAccessibilityNodeInfosByViewId("com.android.settings:id/force_stop_button");
			if (list!=null && !list.isEmpty()) {
				Logger.debug("found stop node from id:force_stop_button");
			}

			node = findFirstNodeById(source, "com.android.settings:id/force_stop_button");
			if (node != null) {
				Logger.debug("found stop node from id:force_stop_button");
				data.add(node);
			}
		}

		//2. Force Stop button with name
		if (data.isEmpty()) {
			node = findNodeByTextResource(source, "force_stop");
			if (node != null) {
				Logger.debug("found stop node from id:force_stop");
				data.add(node);
			}
		}

		//3. Force Stop button with common name
		if (data.isEmpty()) {
			node = findNodeByTextResource(source, "common_force_stop");
			if (node != null) {
				Logger.debug("found stop node from id:common_force_stop");
				data.add(node);
			}
		}

		//4. Force Stop button with another name: Finish Application
		if (data.isEmpty()) {
			node = findNodeByTextResource(source, "finish_application");
			if (node != null) {
				Logger.debug("found stop node from id:finish_application");
				data.add(node);
			}
		}
		
		return data;
	}

}
