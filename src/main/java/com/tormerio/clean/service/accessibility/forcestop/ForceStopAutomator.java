package com.tormerio.clean.service.accessibility.forcestop;

import com.tormerio.clean.service.accessibility.base.NodeMatcher;
import com.tormerio.clean.service.accessibility.base.PageAutomator;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的详情页面
 * 
 * 
 */
public class ForceStopAutomator extends PageAutomator {

	public ForceStopAutomator() {
	}

	@Override
	public List<NodeMatcher> getNodeMatchers() {
		List<NodeMatcher> data = new ArrayList<NodeMatcher>();
		data.add(new ForceStopNode());
		// The confirmation dialog arrives as a later event, so OK is found by a separate matcher.
		data.add(new OkConfirmNode());
		return data;
	}

}
