/*
 * Wraps one posted Android notification as a guide. The constructor stores the tag and
 * notification id, then delegates to update, which sets the guide id from the notification's post
 * time and derives the count and an optional launch component. fillTitleAndText fills title and
 * text from the notification extras. Opening sends the content intent and, only on success, hides
 * the lock screen and removes the entry through NotificationListManager. Dismissing only removes
 * the entry.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.lockscreen.NotificationListManager;
import com.jalmelor.lockscreen.lockscreen.SpecialAppHelper;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.ResultReporter;

import java.lang.reflect.Field;

public class NotificationGuide extends BaseGuide {
    public String packageName;
    public ComponentName component;
    public String title;
    public String text;
    public String tag;

    public String description;
    public int count;

    public Notification notification;
    public int notificationId;

    public NotificationGuide(String packageName, String tag, int notificationId, Notification notification) {
        this.tag = tag;
        this.notificationId = notificationId;
        update(packageName, notification);
    }

    /**
     * Refreshes state from a notification, which must not be null because its when and number
     * fields are read. The id becomes notification.when, the post time in milliseconds.
     */
    protected void update(String packageName, Notification notification) {
        type = GuideType.TYPE_NOTIFICATION;
        id = notification.when;
        this.packageName = packageName;
        this.notification = notification;
        // For packages in SpecialAppHelper.specialPackages, the launch fallback targets the
        // contacts dialer activity. Other packages keep the component they already had, which is
        // null for a new guide.
        if (SpecialAppHelper.specialPackages.contains(packageName)) {
            component = new ComponentName("com.android.contacts", "com.android.contacts.activities.DialtactsActivity");
        }
        // Notification.number is 0 when unset, so a plain notification counts as one. For example,
        // number 5 gives count 5.
        if (notification.number == 0) {
            count = 1;
        } else {
            count = notification.number;
        }
        id = notification.when;
    }

    /**
     * Shows the component's string form when a special-package component is set, and the package
     * name otherwise.
     */
    public String getDisplayName() {
        return component == null ? packageName : component.toString();
    }

    @Override
    public String toString() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        // BaseGuide's check must pass first. Then package, title and text are compared with
        // TextUtils.equals, which treats two nulls as equal. The tag and notificationId are not
        // compared here.
        if (super.equals(o)) {
            if (o instanceof NotificationGuide) {
                NotificationGuide that = (NotificationGuide) o;
                return TextUtils.equals(that.packageName, this.packageName)
                        && TextUtils.equals(that.title, this.title)
                        && TextUtils.equals(that.text, this.text);
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onOpen() {
        // The lock screen is hidden and the entry removed only when the content intent was sent.
        // The launcher fallback returns false, so in that case the guide stays listed.
        if (launchContent(this)) {
            LockScreenController.getInstance().hide();
            NotificationListManager.getInstance().removeNotification(this);
            ResultReporter.reportResult(242,
                    "Notification", true);
        }
    }

    @Override
    public void onDismiss() {
        NotificationListManager.getInstance().removeNotification(this);
        ResultReporter.reportResult(241,
                "Notification", true);
    }

    /**
     * Launches the content intent for the notification contained in the {@code
     * NotificationGuide}, falling back to starting its component from the launcher.
     *
     * @param guide NotificationGuide object to launch content for.
     * @return whether the content intent was sent
     */
    private boolean launchContent(NotificationGuide guide) {
        // ActivityNotFoundException and SecurityException are swallowed silently, and
        // CanceledException is printed. In each of these cases the code falls through to the
        // launcher intent.
        if (guide.notification != null && guide.notification.contentIntent != null) {
            try {
                guide.notification.contentIntent.send();
                com.tormerio.commons.utils.Logger.info("startNotificationApp pendingIntent send success");
                return true;
            } catch (ActivityNotFoundException | SecurityException e) {
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        // The fallback starts an activity only when update set a component. FLAG_ACTIVITY_NEW_TASK
        // is needed because an activity is started from the application context. The method
        // returns false even when the fallback starts the activity.
        Intent in = new Intent(Intent.ACTION_MAIN);
        in.addCategory(Intent.CATEGORY_LAUNCHER);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (guide.component != null) {
            in.setComponent(guide.component);
            AppUtils.startActivitySafely(com.tormerio.app.framework.AppContextHolder.getContext(), in);
        }
        return false;
    }

    /**
     * Writes into info, not this guide. When the extras cannot be read, both fields are left
     * unchanged. The ticker text is used only when no text was found in the extras.
     */
    public void fillTitleAndText(Notification notification, NotificationGuide info) {
        Bundle extras = getExtras(notification);
        if (extras != null) {
            info.title = getTitle(extras);
            info.text = getText(extras);
            if (TextUtils.isEmpty(info.text) && !TextUtils.isEmpty(notification.tickerText)) {
                info.text = notification.tickerText.toString();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Bundle getExtras(Notification notification) {
        Bundle bundle = null;
        try {
            Class clazz = notification.getClass();
            Field f = clazz.getField("extras");
            bundle = (Bundle) f.get(notification);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Prefers the big title when present, otherwise the normal title. It never returns null and
     * falls back to an empty string.
     */
    private String getTitle(Bundle extras) {
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence titleBig = extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
        if (!TextUtils.isEmpty(title)) {
            return !TextUtils.isEmpty(titleBig) ? String.valueOf(titleBig) : String.valueOf(title);
        } else {
            return !TextUtils.isEmpty(titleBig) ? String.valueOf(titleBig) : "";
        }
    }

    /**
     * Order of preference: main text, then the text lines joined with newlines, then the sub text.
     * Returns null when all three are empty. For example, with no main text and lines "a" and "b",
     * the result is "a", a newline, then "b".
     */
    private String getText(Bundle extras) {
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        CharSequence textLines = lines == null ? null : TextUtils.join("\n", lines);
        CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        if (!TextUtils.isEmpty(text)) {
            return text.toString();
        } else if (!TextUtils.isEmpty(textLines)) {
            return textLines.toString();
        } else {
            return !TextUtils.isEmpty(subText) ? subText.toString() : null;
        }
    }
}
