/*
 * Counts wrong unlock attempts, and once a configured limit is reached it suspends unlocking for a
 * configured number of seconds by setting an alarm broadcast. When that broadcast arrives, the
 * count goes back to zero and the listener is told. One instance is built by initialize(context)
 * and read through getInstance(), which returns null until initialize has run.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.tormerio.commons.config.ConfigManager;

import java.util.UUID;

public class UnlockSuspendManager {
	public interface UnlockSuspendListener {
		void onSuspendExpired();
	}
	
	private static UnlockSuspendManager instance = null;
	
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private int failedAttempts = 0;
	private UnlockSuspendListener listener;
	/**
	 * Random per instance, so only alarms set by this instance reset the count.
	 */
	private final String alarmToken = UUID.randomUUID().toString();
	
	private UnlockSuspendManager(Context context) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent("action_disable_unlock_timeout");
		alarmIntent.setPackage(context.getPackageName());
		alarmIntent.putExtra("extra_alarm_token", alarmToken);
		// FLAG_UPDATE_CURRENT makes a matching pending intent carry this instance's token instead
		// of an older one.
		pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Clears any alarm already set for this pending intent before this instance starts
		// counting.
		alarmManager.cancel(pendingIntent);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_disable_unlock_timeout");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!"action_disable_unlock_timeout".equals(intent.getAction())) {
					return;
				}
				// Broadcasts without this instance's token are ignored.
				if (!alarmToken.equals(intent.getStringExtra("extra_alarm_token"))) {
					return;
				}
				
				failedAttempts = 0;

				if (listener != null) {
					listener.onSuspendExpired();
				}
			}
		};
		// From Android 14 a receiver of the app's own broadcast must say it is not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, intentFilter);
		}
	}

	public static void initialize(Context context) {
		if (instance == null) {
			instance = new UnlockSuspendManager(context);
		}
	}

	public static UnlockSuspendManager getInstance() {
		return instance;
	}

	public void setListener(UnlockSuspendListener listener) {
		this.listener = listener;
	}

	/**
	 * Register a wrong unlock attempt.
	 *
	 * @return whether the count of failed attempts has reached the limit
	 */
	public boolean registerWrongAttempt() {
		// Once at the limit, further wrong attempts return true without counting again or moving
		// the alarm later.
		if (failedAttempts >= ConfigManager.getInt(new String[]{"Application", "UnlockPatternSuspend",
                "PatternWrongCount"})) {
			return true;
		}
		
		failedAttempts++;

		// With a limit of 5, calls 1 to 4 return false, the fifth sets the alarm and returns true,
		// and later calls return true until the alarm or resetAttempts clears the count.
		if(failedAttempts >= ConfigManager.getInt(new String[]{"Application", "UnlockPatternSuspend", "PatternWrongCount"})) {
			alarmManager.cancel(pendingIntent);
			// For example, a SuspendDuration of 30 wakes the device 30,000 ms of elapsed realtime
			// from now; cancelling first replaces any earlier alarm.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ConfigManager.getInt(new String[]{"Application", "UnlockPatternSuspend", "SuspendDuration"}) * 1000, pendingIntent);
			return true;
		}
		return false;
	}

	public int getFailedAttempts() {
		return failedAttempts;
	}

	/**
	 * Does not cancel a pending alarm, which can still fire and notify the listener.
	 */
	public void resetAttempts() {
		failedAttempts = 0;
	}
}
