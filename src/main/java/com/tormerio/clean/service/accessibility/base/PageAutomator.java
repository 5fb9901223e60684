package com.tormerio.clean.service.accessibility.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.clean.IAccessibilityListener;
import com.tormerio.commons.utils.Logger;

import java.util.List;

/**
 * Opens a target app's details page in Settings and drives it with NodeMatchers until one reports
 * success or a timer fails the run.
 */
public abstract class PageAutomator {
	/**
	 * A non-null callback marks a run in progress; it is cleared on success or failure, so it
	 * fires at most once.
	 */
	protected IAccessibilityListener callback;
	/**
	 * Timers run on the main looper, which serialises them with reset() on that thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected String targetPackage;
	
	/**
	 * Starts a run; the overall limit is 10 s (10 * 1000 ms) unless a Settings event resets the
	 * timer first.
	 */
	public void launch (String pkg,IAccessibilityListener cl) {
		callback = cl;
		targetPackage = pkg;
		Intent intent = buildDetailsIntent(pkg);
		AppContextHolder.getContext().startActivity(intent);
		Logger.debug("launch:" + pkg + " " + Thread.currentThread().getName() );
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger.debug("callCancelListener");
				fail("Time out");
			}
		}, 10 * 1000L);
	}
	public void reset() {
		callback = null;
		// Drops every pending timeout, including ones from earlier runs.
		handler.removeCallbacksAndMessages(null);
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void handleEvent (AccessibilityEvent event) {
		// Events outside a run are ignored.
		if (isIdle()) {
			return ;
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			//版本过低，无法自动化部署
			fail("top is not settings");
			return ;
		}
		
		// Without a source node the matchers have nothing to search.
		if (event.getSource() == null) {
			return;
		}
		
		CharSequence pkg = event.getPackageName();
		if (TextUtils.isEmpty(pkg)) {
			return;
		}
		
		//顶层不是settings时，5秒内未进入settings则失败
		if (!event.getPackageName().equals("com.android.settings")) {
			// Each non-Settings event posts another 5 s failure timer; all of them are cleared
			// once a Settings event arrives.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger.debug("can't open setting,is locked?");
					fail("can't open setting,is locked?");
				}
			}, 5 * 1000L);
			
			return ;
		}
		// A Settings event replaces every earlier timer, including the 10 s launch timeout, with a
		// fresh 1 s limit.
		handler.removeCallbacksAndMessages(null);
		//1秒没处理完成，失败
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fail("time out");
			}
		}, 1000L);
		
		List<NodeMatcher> list = getNodeMatchers();
		// Matchers run in list order; the first returning TRUE ends the run, and FALSE or null
		// moves on to the next.
		for(int i=0;i<list.size();i++) {
			NodeMatcher matcher = list.get(i);
			Boolean res = matcher.match(event);
			if (res != null && res) {
				//已经处理完成
				succeed();
				return;
			}
		}
	}
	
	public abstract List<NodeMatcher> getNodeMatchers();
	
	protected Intent buildDetailsIntent(String pkg) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri data = Uri.fromParts("package", pkg, null);
		intent.setData(data);
		// NEW_TASK is required because the start comes from an application context, not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the details page out of the back stack and
		// recents.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		return intent;
	}
	
	/**
	 * Failure is reported through onWindowChanged with the reason text.
	 */
	protected void fail(String err) {
		if (callback != null) {
			try {
				Logger.debug("callCancelListener process Failed:" + err);
				// Listener exceptions are caught so reset() still runs.
				callback.onWindowChanged(err);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		reset();
	}
	
	protected void succeed() {
		if (callback != null) {
			try {
				callback.onFinished();
			} catch (Exception e) {
				e.printStackTrace();
			}
			callback = null;
		}
		reset();
	}
	
	private boolean isIdle() {
		return callback == null;
	}
}
