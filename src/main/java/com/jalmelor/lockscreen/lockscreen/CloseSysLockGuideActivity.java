/*
 * Opens the system screen-lock settings screen and, when overlay permission is granted, slides a
 * guide panel up from the bottom of the screen over it. onCreate launches that screen with request
 * code 1, registers a receiver for system-dialog dismissal, and shows the overlay after 500 ms.
 * The overlay is hidden by its close button, by Back, by the home, recents, lock or assist reasons
 * of a system-dialog close, or when the settings screen returns. On return, after 350 ms, the
 * activity either sends the user to this app's password settings or reports success if the system
 * lock is off, then finishes. overlayView and overlayShown are the shared state that show and hide
 * check to avoid repeating work.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.LockScreenChecker;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.view.ThemeAppliedToast;
import com.screen.lock.theme.wallpaper.R;

public class CloseSysLockGuideActivity extends Activity {

    /**
     * Value of the "START_FROM" extra, null when the activity has no intent; compared with
     * "from_lockscreen_guide" and passed to the result report.
     */
    private String startFrom;
    private View overlayView;
    private WindowManager windowManager;
    private Handler handler = new Handler();
    /**
     * True only between a successful addView and the matching removeView; it blocks a second show
     * and makes hide a no-op when nothing was added.
     */
    private boolean overlayShown = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowManager = (WindowManager) getApplicationContext().getSystemService(Service.WINDOW_SERVICE);

        Intent intent = getIntent();
        if (intent != null) {
            startFrom = intent.getStringExtra("START_FROM");
        }

        // ACTION_SET_NEW_PASSWORD opens the system screen where the device lock is chosen or
        // removed; its result comes back through onActivityResult.
        Intent guideIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        AppUtils.startActivityForResultSafely(this, guideIntent, 1);

        // The system sends this broadcast when dialogs close, with a "reason" extra; it lets the
        // overlay go away when the user leaves the settings screen.
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(closeDialogReceiver, filter);

        // The 500 ms delay lets the settings screen open first so the overlay lands above it;
        // without overlay permission no guide is shown at all.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (AppUtils.hasPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    showGuideOverlay();
                }
            }
        }, 500L);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(closeDialogReceiver);
    }

    /**
     * resultCode and data are ignored; the outcome is judged from the lock state instead.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        hideGuideOverlay();

        // The 350 ms delay starts the check after the overlay's 300 ms slide-out has finished.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                // First case: started from the lock-screen guide while this app's password is off,
                // so a hint toast shows and settings open at page_index 2. Second case: otherwise,
                // if the system lock is no longer active, a success toast and report are made.
                // Both cases store the off time.
                if ("from_lockscreen_guide".equals(startFrom) && !LockScreenSettings.isPasswordEnabled()) {
                    Intent intent = new Intent(CloseSysLockGuideActivity.this, SettingMainActivity.class);
                    intent.putExtra("page_index", 2);
                    ThemeAppliedToast.makeToast(CloseSysLockGuideActivity.this, getString(R.string.close_system_locker_towards_password)).show();
                    LockScreenSettings.setSystemLockerOffTime(System.currentTimeMillis());
                    AppUtils.startActivitySafely(CloseSysLockGuideActivity.this, intent);
                } else if (!LockScreenChecker.isLockScreenActive()) {
                    ThemeAppliedToast.makeToast(CloseSysLockGuideActivity.this, getString(R.string.close_system_locker_success)).show();
                    LockScreenSettings.setSystemLockerOffTime(System.currentTimeMillis());
                    ResultReporter.reportResultForTag(517,"FROM", startFrom,true);
                }
                // Runs on every path, including when the system lock is still on, so the activity
                // never outlives the settings screen.
                finish();
            }
        }, 350L);
    }

    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                // Only these four reasons hide the overlay; any other reason leaves it shown.
                if ("homekey".equals(reason) || "recentapps".equals(reason) || "lock".equals(reason) || "assist".equals(reason)) {
                    hideGuideOverlay();
                }
            }
        }
    };

    private void showGuideOverlay() {
        if (overlayShown) return;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        // TYPE_TOAST with FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the settings
        // screen beneath while touches on the panel reach its close button.
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.gravity = Gravity.BOTTOM;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Inflated only when no view is held; hideGuideOverlay sets the field to null after
        // removal, so the next show inflates a fresh view.
        if (overlayView == null) {
            overlayView = LayoutInflater.from(com.tormerio.app.framework.AppContextHolder.getContext().getApplicationContext()).inflate(R.layout.layout_close_system_lock_view, null);
        }
        overlayView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                hideGuideOverlay();
            }
        });

        // Taking focus lets key events such as Back reach the key listener set below.
        overlayView.setFocusableInTouchMode(true);
        overlayView.requestFocus();

        // If addView throws, overlayShown stays false, so later hide calls do nothing, though the
        // listeners below are still attached to the unattached view.
        try {
            windowManager.addView(overlayView, params);
            overlayShown = true;
        }catch(Exception e) {
        }

        // The height is known only after the first layout; the listener removes itself so the
        // slide runs once, starting one full height below its place and easing to zero over 500
        // ms.
        ViewTreeObserver viewTreeObserver = overlayView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    overlayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    overlayView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                overlayView.setTranslationY(overlayView.getHeight());
                ObjectAnimator in = ObjectAnimator.ofPropertyValuesHolder(overlayView, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0F));
                in.setDuration(500L);
                in.setInterpolator(new AccelerateDecelerateInterpolator());
                in.start();
            }
        });

        overlayView.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Back is consumed; the key-down and all other keys return
                // false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    hideGuideOverlay();
                    return true;
                }
                return false;
            }
        });

        // Report 549 is sent even when addView failed.
        ResultReporter.reportResult(549, "", true);
    }

    private void hideGuideOverlay() {
        // Calls made after the delayed removal find overlayShown false and return; a call within
        // the 300 ms before removal starts another slide-out.
        if (overlayView != null && overlayShown) {
            // Slides down by its own height over 300 ms, and removal is delayed by the same 300 ms
            // so the view is off screen before it goes.
            ObjectAnimator out = ObjectAnimator.ofPropertyValuesHolder(overlayView, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, overlayView.getHeight()));
            out.setDuration(300L);
            out.setInterpolator(new AccelerateDecelerateInterpolator());
            out.start();

            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (overlayView != null) {
                        try {
                            windowManager.removeView(overlayView);
                            overlayShown = false;
                        }catch(Exception e) {
                        }

                        // The reference is cleared even if removeView threw, so showGuideOverlay
                        // will inflate a new view next time.
                        overlayView.setOnTouchListener(null);
                        overlayView.setOnKeyListener(null);
                        overlayView = null;
                    }
                }
            }, 300L);

            ResultReporter.reportResult(550, "", true);
        }
    }
}
