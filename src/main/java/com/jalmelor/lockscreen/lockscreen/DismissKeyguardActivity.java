/*
 * Shows an empty full-screen activity that asks the system to dismiss the keyguard, then closes
 * itself. launchDismissKeyguard starts it only while AppUtils reports the screen locked; at the
 * first draw the activity finishes at once if the screen is unlocked, or after one second if still
 * locked.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.jalmelor.lockscreen.util.AppUtils;

public class DismissKeyguardActivity extends Activity {

    private Handler handler = new Handler();
    private Runnable finishRunnable = new Runnable(){
        @Override public void run() {
            DismissKeyguardActivity.this.finish();
        }
    };

    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_DISMISS_KEYGUARD asks the system to dismiss the keyguard once this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                // Removing itself keeps the finish from being scheduled on every draw; returning
                // true lets that draw go on.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                handler.postDelayed(finishRunnable, AppUtils.isScreenLocked(DismissKeyguardActivity.this, false) ? 1000L : 0L);
                return true;
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public static void launchDismissKeyguard(Context context) {
        if (AppUtils.isScreenLocked(context, false)) {
            Intent activityIntent = new Intent(context, DismissKeyguardActivity.class);
            // NEW_TASK allows starting from a context that is not an activity.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.startActivitySafely(context, activityIntent);
        }
    }
}
