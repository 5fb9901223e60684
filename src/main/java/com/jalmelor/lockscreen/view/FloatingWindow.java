/*
 * Shows this layout as a full-screen translucent overlay window through WindowManager and later
 * removes it. showAfter optionally delays a call to showWithTimeout. showWithTimeout adds the view
 * once and then either schedules hide after the timeout or, for a negative timeout, registers a
 * receiver that hides on screen off or on a home-key close of system dialogs. The added flag is
 * the shared state: it guards against adding or removing twice and is what isShown reports. The
 * handler is created on the constructing thread, so delayed shows and hides run there.
 */
package com.jalmelor.lockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tormerio.commons.utils.Logger;

public class FloatingWindow extends RelativeLayout {

    protected Handler handler = new Handler();
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    protected int systemUiFlags;

    /**
     * True only between a successful addView and the matching removeView.
     */
    protected boolean added;

    /**
     * Kept as a single instance so hide can remove it from the handler queue when the window is
     * closed early.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public FloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The window fills the screen and supports translucency, so the layout can draw over
        // content. Overlay windows (TYPE_PHONE before API 26) need the overlay permission; without
        // it addView throws the exception caught below.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        super.setOnKeyListener(l);
    }

    public void showAfter(final long delay, final long timeout) {
        // A delay of zero or less shows at once on the calling thread; otherwise the show is
        // posted to the handler.
        if (delay <= 0) {
            showWithTimeout(timeout);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWithTimeout(timeout);
                }
            }, delay);
        }
    }

    public void showWithTimeout(final long timeout) {
        try {
            // Calls made while already shown do nothing, so no second addView, timer or receiver
            // is set up.
            if (!added) {
                // System UI flags are applied before the view is attached, so they are in place
                // when the window first appears.
                setSystemUiVisibility(systemUiFlags);
                windowManager.addView(this, layoutParams);
                // Set only after addView returns; if addView throws, the flag stays false and a
                // later call can try again.
                added = true;

                // A timeout of 0 still posts hide, so the window closes on the next handler turn;
                // only negative values mean no timeout.
                if (timeout >= 0) {
                    handler.postDelayed(hideRunnable, timeout);
                } else {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_USER_PRESENT);
                    filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    // The receiver is registered only on this path, which is why hide tolerates
                    // its absence when unregistering.
                    getContext().registerReceiver(screenReceiver, filter);
                }
            }
        } catch (SecurityException | WindowManager.BadTokenException e) {
            // do nothing
        }
    }

    public void hide() {
        if (added) {
            // The view is removed and the flag cleared before any cleanup, so a second call finds
            // added false and does nothing.
            windowManager.removeView(this);
            added = false;
            // Drops a pending timeout so it cannot fire and close a later show.
            handler.removeCallbacks(hideRunnable);
            try {
                getContext().unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException ignored) {
                // The receiver is only registered when shown without a timeout
            }
        }
    }

    @Override
    public boolean isShown() {
        // Reports attachment to WindowManager rather than View's own visibility check.
        return added;
    }

    /**
     * Detaches both listeners through the superclass setters.
     */
    public void clearListeners() {
        super.setOnTouchListener(null);
        super.setOnKeyListener(null);
    }

    /**
     * Initialised with the other fields before the constructor body runs, so it exists by the time
     * showWithTimeout registers it. It is registered without a handler, so onReceive runs on the
     * main thread.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("onReceive(), screen broadcast receiver, intent action = " + intent.getAction());
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Screen turned off
                hide();
            }  else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                // Hide when the home key closes system dialogs
                String reason = intent.getStringExtra("reason");
                Logger.debug("ACTION_CLOSE_SYSTEM_DIALOGS, reason = " + reason);
                // Only the home-key reason hides the window; other reasons or a missing extra
                // leave it shown, and any other received action is only logged.
                if (reason != null && reason.equals("homekey")) {
                    hide();
                }
            }
        }
    };
}
