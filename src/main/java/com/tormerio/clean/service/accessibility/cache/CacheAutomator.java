package com.tormerio.clean.service.accessibility.cache;

import com.tormerio.clean.service.accessibility.base.NodeMatcher;
import com.tormerio.clean.service.accessibility.base.PageAutomator;

import java.util.ArrayList;
import java.util.List;

/**
 * Clears a package's cache: the first matcher opens the cache screen, the second presses the clear
 * button.
 */
public class CacheAutomator extends PageAutomator {

	public CacheAutomator() {
	}

	@Override
	public List<NodeMatcher> getNodeMatchers() {
		List<NodeMatcher> data = new ArrayList<NodeMatcher>();
		// The entry matcher never returns TRUE, so only the clear button can complete the run.
		data.add(new CacheEntryNode());
		data.add(new ClearCacheNode());
		return data;
	}
}
