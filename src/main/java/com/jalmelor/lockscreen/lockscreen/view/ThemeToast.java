/*
 * Shows a text message in its own window, added straight to the WindowManager instead of through
 * the platform Toast queue, then takes it down again after a delay. makeText inflates the toast
 * layout, sets the text and keeps the duration. The constructor sets up the window parameters:
 * wrap-content size, translucent, not focusable and not touchable. show() settles gravity and
 * offsets, adds the view, and posts its removal on the Handler made in the constructor. That
 * Handler is built with no Looper argument, so the object must be created on a thread that has a
 * Looper.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.app.framework.AppContextHolder;
import com.screen.lock.theme.wallpaper.R;

/**
 * A toast utility. This class can be used from any context.
 */

public class ThemeToast {
    private Handler handler;
    private View view;
    private int gravity = Gravity.CENTER;
    /**
     * Offsets are in dp; -1 means no offset was set, and show() then uses defaults.
     */
    private int xOffsetRatio = -1;
    private int yOffsetRatio = -1;
    private int duration;
    private final WindowManager.LayoutParams layoutParams;

    public static ThemeToast makeText(Context context, CharSequence text, int duration) {
        ThemeToast result = new ThemeToast();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent is passed because the window parameters are given at addView time, not by
        // a parent layout.
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.layout_theme_applied_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.toast_text);
        tv.setText(text);

        result.view = v;
        result.duration = duration;
        return result;
    }

    public static ThemeToast makeText(Context context, int resId, int duration) {
        // Resolves the string resource and delegates, so both factories build the same view.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public void show() {

        // The application context is preferred so the window manager is not tied to an activity;
        // it falls back to the view's own context when there is none.
        Context appContext = view.getContext().getApplicationContext();
        if (appContext == null) {
            appContext = view.getContext();
        }
        final WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.gravity = gravity;
        // A fill gravity alone does not stretch the window, so a weight of 1 is set for that axis.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            layoutParams.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            layoutParams.verticalWeight = 1.0f;
        }
        // A set offset is scaled by density, for example 10 dp at density 2.0 gives 20 px.
        layoutParams.x = (xOffsetRatio == -1) ? 0 : (int) (xOffsetRatio * DisplayUtils.getDensity(appContext));
        // When no y offset was set, the y from the dimension resource replaces the value the
        // constructor set.
        layoutParams.y = (yOffsetRatio == -1) ? appContext.getResources().getDimensionPixelSize(R.dimen.toast_y_offset) : (int) (yOffsetRatio * DisplayUtils.getDensity(appContext));

        wm.addView(view, layoutParams);
        // The view is removed after 3500 ms for LENGTH_LONG and after 1000 ms for any other
        // duration value.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                wm.removeView(view);
            }
        }, (duration == Toast.LENGTH_LONG) ? 3500 : 1000);
    }


    /**
     * Constructor.
     * <p>
     * You can use this constructor to create a Toast from scratch.
     * The {@link #makeText(Context, CharSequence, int)} method
     * does this for you, so it's easier to use.
     */
    public ThemeToast() {
        handler = new Handler();

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.setTitle("Toast");
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.y = DisplayUtils.dpToPx(AppContextHolder.getContext(), 160.0f);
    }
}
