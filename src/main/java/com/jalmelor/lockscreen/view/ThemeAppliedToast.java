/*
 * Builds a Toast from a custom inflated layout, centred horizontally with a vertical offset of 160
 * dp converted to pixels for the device.
 */
package com.jalmelor.lockscreen.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

/**
 * ThemeApplied Toast class help to make stylish toast
 */

public class ThemeAppliedToast {
    /**
     * A shortcut for a short-duration toast; the caller still has to call show on the returned
     * toast.
     */
    public static Toast makeToast(Context context, String text) {
        return makeToast(context,text,Toast.LENGTH_SHORT);
    }

    public static Toast makeToast(Context context, String text, int duration) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, DisplayUtils.dpToPx(context,160.0F));
        toast.setDuration(duration);
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.layout_theme_applied_toast, null);
        TextView tv = (TextView)view.findViewById(R.id.toast_text);
        // For null or empty text, the layout's own text is kept.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
        toast.setView(view);
        return toast;
    }
}
