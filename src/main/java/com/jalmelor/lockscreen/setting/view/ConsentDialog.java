package com.jalmelor.lockscreen.setting.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.screen.lock.theme.wallpaper.R;

/**
 * The data-usage consent alert: a message linking the privacy policy and an "Agree" button.
 * Agreeing calls onAccept; backing out of the alert calls onDecline.
 */
public class ConsentDialog {
    public interface Callback {
        void onAccept();

        void onDecline();
    }

    public static void show(Activity activity, String privacyPolicyUrl, final Callback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setMessage(Html.fromHtml(activity.getString(R.string.consent_message, privacyPolicyUrl)))
                .setPositiveButton(R.string.consent_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAccept();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onDecline();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
