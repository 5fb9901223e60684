package com.tormerio.clean.service.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.clean.service.accessibility.base.PageAutomator;
import com.tormerio.commons.utils.Logger;

/**
 * Hands accessibility events to the current PageAutomator and exposes itself through a static
 * instance that is only set while connected.
 */
public class AccessibilityKillService extends AccessibilityService {
	/**
	 * Null until onServiceConnected and cleared again on onDestroy, so callers must check for
	 * null.
	 */
	private static AccessibilityKillService instance;
	public static AccessibilityKillService getInstance() {
		return instance;
	}
	
	private PageAutomator automator;
	/**
	 * Null means events are dropped; only one automator receives events at a time.
	 */
	public void setAutomator(PageAutomator automator) {
		this.automator = automator;
	}
	
	/**
	 * 视同返回按钮
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void goBack (){
		performGlobalAction(GLOBAL_ACTION_BACK);
	}
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Exceptions are swallowed so one bad event cannot crash the accessibility service.
		try {
			if (automator != null) {
				automator.handleEvent(event);
			}
			
		} catch (Exception e) {
			Logger.debug("err:" + e.getMessage());
		}
	}
	
	@Override
	public void onInterrupt() {
		Logger.info("onInterrupt:");
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}
	
	@Override
	protected void onServiceConnected() {
		Logger.debug("MBAccKillService onServiceConnected");
		configureServiceInfo();
		// Published only after the service info is applied, so callers never see a half-configured
		// service.
		instance = this;
	}

	private void configureServiceInfo() {
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		// All event types are requested because the matchers filter by package and view
		// themselves.
		info.eventTypes=AccessibilityEvent.TYPES_ALL_MASK;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		// Events of the same type are delivered at most once per 100 ms.
		info.notificationTimeout = 100L;
		setServiceInfo(info);
	}
}
