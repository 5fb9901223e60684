/*
 * Builds the prompt that asks the user to turn on the lock screen. Tapping the positive button
 * starts the lock service, stores the enabled setting, runs the caller's callback and posts an
 * event. It then either shows a toast, if overlay drawing is already allowed, or opens the system
 * overlay-permission screen. Result 553 "Enable" is reported only when no permission screen was
 * needed or when that screen was launched; the negative button reports "Not now".
 * createEnableDialogTracked also reports 552 before it builds the dialog.
 */
package com.jalmelor.lockscreen.setting.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.view.ThemeAppliedToast;
import com.screen.lock.theme.wallpaper.R;

public class LockerEnableDialog {
    public static Dialog createEnableDialog(final Context context, final Runnable onEnabled, final boolean showToast) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogEnableLockerTheme);

        // The contain_ads_notice string fills the placeholder in welcome_enable_locker_btn.
        builder.setMessage(String.format(context.getString(R.string.welcome_enable_locker_btn),
                context.getString(R.string.contain_ads_notice)));

        builder.setPositiveButton(context.getString(R.string.locker_enable_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent service = LockService.createServiceIntent();
                com.tormerio.app.framework.AppContextHolder.getContext().startService(service);

                // The setting is stored before onEnabled runs, so the callback already sees the
                // locker as enabled.
                LockScreenSettings.setScreenLockerEnabled(true);
                if (onEnabled != null) {
                    onEnabled.run();
                }

                com.tormerio.commons.notificationcenter.NotificationCenter.postNotification("EVENT_LOCKER_ENABLED");

                // With the permission granted, the toast depends on the caller's showToast flag;
                // without it the user is sent to grant it.
                if (AppUtils.canDrawOverlays()) {
                    if (showToast) {
                        ThemeAppliedToast.makeToast(context, context.getString(R.string.setting_locker_enable)).show();
                    }
                } else {   // request the permission!
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName())
                    );
                    // An Activity can use startActivityForResult with request code 101, so that
                    // the activity receives the result; any other Context goes through
                    // startActivitySafely, whose false return means nothing was launched.
                    if (context instanceof Activity) {
                        try {
                            ((Activity) context).startActivityForResult(intent, 101);
                        } catch (ActivityNotFoundException e) {
                            // Returning here only skips the 553 report; the service has already
                            // been started and the setting is already true.
                            return;
                        }
                    } else if (!AppUtils.startActivitySafely(context, intent)) {
                        return;
                    }
                }
                ResultReporter.reportResult(553, "Enable", true);
            }
        });

        builder.setNegativeButton(context.getString(R.string.locker_enable_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResultReporter.reportResult(553, "Not now", true);
            }
        });

        final android.support.v7.app.AlertDialog dialog = builder.create();
        // Styling is applied on show because the message view and the dialog buttons are only
        // built when the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                TextView message = (TextView) dialog.findViewById(android.R.id.message);
                message.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#3f3f3f"));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
            }
        });
        return dialog;
    }

    /**
     * Reports 552 on every call, that is, each time a dialog is built, whether or not it is then
     * shown.
     */
    public static Dialog createEnableDialogTracked(final Context context, final Runnable onEnabled) {
        ResultReporter.reportResult(552, "", true);
        return createEnableDialog(context, onEnabled, true);
    }
}
