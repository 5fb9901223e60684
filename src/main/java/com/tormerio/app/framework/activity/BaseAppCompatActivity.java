/*
 * The AppCompatActivity version of BaseActivity, with the same behaviour: lifecycle events go to
 * ActivityTracker, and onStop reports whether a back press happened since the last onStart.
 */
package com.tormerio.app.framework.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.tormerio.app.analytics.AppEventLogger;
import com.tormerio.app.framework.ActivityTracker;

public class BaseAppCompatActivity extends AppCompatActivity {
    private AlertDialog dialog;
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.onActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        ActivityTracker.onActivityDestroyed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on each start so the flag passed in onStop covers only back presses during this
        // visible span.
        backPressed = false;
        ActivityTracker.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onActivityStopped(this, backPressed);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        try {
            // Exceptions from the superclass back handling are swallowed after logging an event,
            // so backPressed is still set to true afterwards.
            super.onBackPressed();
        }
        catch (Exception e) {
            AppEventLogger.logEvent("onBackPressedCrash");
            e.printStackTrace();
        }
        backPressed = true;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulling the field after dismissing makes repeated calls, such as the one in
            // onDestroy, harmless.
            dialog = null;
        }
    }

}
