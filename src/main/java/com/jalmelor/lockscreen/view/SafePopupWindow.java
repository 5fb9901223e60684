/*
 * A PopupWindow whose show and dismiss calls never throw. Each override calls the PopupWindow
 * method inside a try block, logs any Exception at warn level and returns normally.
 */
package com.jalmelor.lockscreen.view;

import android.view.View;
import android.widget.PopupWindow;

import com.tormerio.commons.utils.Logger;

public class SafePopupWindow extends PopupWindow {
    private static final String TAG = "d";

    public SafePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception ex) {
            Logger.warn(TAG, "showAtLocation e == " + ex);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        try {
            super.showAsDropDown(anchor);
        } catch (Exception ex) {
            Logger.warn(TAG, "showAsDropDown e == " + ex);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        try {
            super.showAsDropDown(anchor, xoff, yoff);
        } catch (Exception ex) {
            Logger.warn(TAG, "showAsDropDown3 e == " + ex);
        }
    }

    @Override
    public void dismiss() {
        // Dismissing is guarded the same way, so a failed dismissal is only logged.
        try {
            super.dismiss();
        } catch (Exception ex) {
            Logger.warn(TAG, "dismiss e == " + ex);
        }
    }
}
