/*
 * Builds one minimal-priority notification and caches it, so it is created on first request and
 * reused afterwards. getInstance creates the process-wide instance from the first Context passed
 * in and ignores the argument on later calls. getExistingInstance returns null until getInstance
 * has run. getNotification branches on API level: below 18 it makes a bare notification, and
 * otherwise createNotification2 builds one that opens SettingMainActivity when tapped.
 */
package com.jalmelor.lockscreen;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

/**
 * 负责管理手机栏通知的创建
 * 
 */
@SuppressLint("NewApi")
public class LockNotificationManager {

	private static LockNotificationManager instance;

	/**
	 * This context is kept for the life of the instance and is used for strings, resources, the
	 * system service and the builder.
	 */
	private Context context;
	/**
	 * Stays null until the first getNotification call, which fills it.
	 */
	private Notification notification = null;

	/**
	 * Instantiates a new lock notification manager.
	 * 
	 * @param context
	 *            the context
	 */
	private LockNotificationManager(Context context) {
		this.context = context;
	}

	/**
	 * 外部获取时，没有实例样生成
	 * 
	 * @param context
	 *            the context
	 * @return the instance
	 */
	public static synchronized LockNotificationManager getInstance(Context context) {
		// The method is synchronized, so two threads cannot each create an instance.
		if (LockNotificationManager.instance == null)
			LockNotificationManager.instance = new LockNotificationManager(context);
		return LockNotificationManager.instance;
	}

	public static LockNotificationManager getExistingInstance() {
		return LockNotificationManager.instance;
	}

	/**
	 * @return the notification
	 */
	public Notification getNotification() {
		if (notification == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// Uses icon 0 and a null ticker, and FLAG_NO_CLEAR stops clear-all from removing
				// it.
				notification = new Notification(0, null, System.currentTimeMillis());
				notification.flags |= Notification.FLAG_NO_CLEAR;
			} else {
				Intent i = new Intent(context, SettingMainActivity.class);
		        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on, and
		        // FLAG_UPDATE_CURRENT refreshes a matching existing intent.
		        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		        
				// Passes no ticker, when -1 (time left unset), no sound, no default sound,
				// PRIORITY_MIN, the launcher icon, and largeIcon -1 (no large icon).
				notification = createNotification2(context.getString(R.string.app_name), context.getString(R.string.notification_foreground_content), null, -1, null, false, Notification.PRIORITY_MIN,
						R.mipmap.ic_launcher,-1,  pendingIntent);
			}

		}
		return notification;
	}
	
	private Notification createNotification2(String title, String text, String tickerText, long when, Uri soundUri, boolean defaultSound, int priority, int icon, int largeIcon,
			PendingIntent intent) {

		Logger.info("LockNotificationMgr", "createNotification(), title = " + title + ", content = " + text + ", ticker = " + tickerText + ", date = " + when + ", sound uri = "
				+ soundUri + ", pending intent = " + intent);

		Notification.Builder builder;
		// From API 26 a notification shows only in a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Recreating a channel with the same id does not duplicate it, so repeated calls are
			// harmless; the title also serves as the channel name.
			manager.createNotificationChannel(new NotificationChannel("lock_service", title, NotificationManager.IMPORTANCE_MIN));
			builder = new Notification.Builder(context, "lock_service");
		} else {
			builder = new Notification.Builder(context);
		}

		builder.setSmallIcon(icon);
		// Only positive values are treated as resource ids, so -1 skips decoding.
		if (largeIcon > 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
		}

		if (!TextUtils.isEmpty(tickerText)) {
			builder.setTicker(tickerText);
		}
		builder.setContentTitle(title);
		builder.setContentText(text);

		builder.setContentIntent(intent);
		// The notification is dismissed when the user taps it.
		builder.setAutoCancel(true);

		if (when > 0) {
			builder.setWhen(when);
		}

		if (soundUri != null) {
			builder.setSound(soundUri);
		}
		
		// setPriority exists only from API 16 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			builder.setPriority(priority);
		}

		// getNotification is the older name for build.
		Notification notification = builder.getNotification();

		// The default sound is added only when no explicit sound URI was given.
		if (soundUri == null && defaultSound) {
			notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
		}

		return notification;
	}
}
