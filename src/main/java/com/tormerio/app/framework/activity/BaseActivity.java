/*
 * Base activity that reports its lifecycle to ActivityTracker and notes whether the latest stop
 * followed a back press. onCreate, onStart, onStop and onDestroy each pass this activity to the
 * matching tracker call. onStart clears backPressed, onBackPressed sets it, and onStop hands it to
 * the tracker, so the flag covers one start-to-stop span.
 */
package com.tormerio.app.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tormerio.app.analytics.AppEventLogger;
import com.tormerio.app.framework.ActivityTracker;

public class BaseActivity extends Activity {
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
        // Dismisses any dialog held in the field before the tracker is told about the destroy.
        dismissDialog();
        ActivityTracker.onActivityDestroyed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        backPressed = false;
        ActivityTracker.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onActivityStopped(this, backPressed);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // An exception from the default back handling is logged as an event and its stack trace
        // printed instead of propagating, and the flag below is still set.
        try {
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
            // Clearing the field after dismissing turns a second call into a no-op.
            dialog.dismiss();
            dialog = null;
        }
    }

}
