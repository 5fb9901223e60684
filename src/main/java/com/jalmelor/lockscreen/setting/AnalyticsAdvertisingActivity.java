/*
 * Settings screen with one switch for data-usage consent, initialised from
 * GdprUtils.isGdprAccepted(). Tapping the row while the switch is off turns data usage on at once.
 * Tapping it while the switch is on opens a confirmation dialog. Its negative button turns data
 * usage off, unchecks the switch, asks the application to restart and shows a restart dialog. If
 * the activity is still alive 3.5 seconds later, a delayed task closes that dialog and shows a
 * failure toast.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalmelor.lockscreen.AnalyticsLogger;
import com.jalmelor.lockscreen.ScreenLockApplication;
import com.jalmelor.lockscreen.setting.view.DataUsageConfirmDialog;
import com.jalmelor.lockscreen.setting.view.RestartDialogFragment;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.GdprUtils;
import com.screen.lock.theme.wallpaper.R;

public class AnalyticsAdvertisingActivity extends AppCompatActivity {
    private SwitchCompat gdprSwitch;
    private RestartDialogFragment restartDialog;
    private DataUsageConfirmDialog confirmDialog;
    /**
     * Carries the restart timeout; its callbacks are removed in onDestroy so the toast never runs
     * against a destroyed activity.
     */
    private final Handler restartHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics_advertising);

        AppUtils.setTranslucentStatusBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gdpr_settings_cell);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackground));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setupGdprSetting((ViewGroup) findViewById(R.id.setting_gdpr));
        AnalyticsLogger.logEvent("GDPR_Settings_Analytics_shown");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        restartHandler.removeCallbacksAndMessages(null);
        dismissRestartDialog();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setupGdprSetting(ViewGroup viewGroup) {
        gdprSwitch = (SwitchCompat) viewGroup.findViewById(R.id.icon_enable);
        gdprSwitch.setChecked(GdprUtils.isGdprAccepted());
        viewGroup.findViewById(R.id.setting_gdpr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row click drives the state, not the switch itself: a checked switch means
                // the user is asking to turn data usage off.
                if (gdprSwitch.isChecked()) {
                    showConfirmDialog();
                } else {
                    gdprSwitch.setChecked(true);

                    GdprUtils.setDataUsageEnabled(true);
                    AnalyticsLogger.logEvent("GDPR_Settings_Analytics_clicked", "type", "turn_on");
                }
            }
        });
    }

    private void showConfirmDialog() {
        // The dialog and its listeners are built once and reused until a button clears the field;
        // the next tap after that builds a fresh one.
        if (confirmDialog == null) {
            confirmDialog = new DataUsageConfirmDialog(this);
            confirmDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a second tap that arrives after the dialog was already dismissed and
                    // the field cleared.
                    if (confirmDialog == null) {
                        return;
                    }

                    // The positive button only closes the dialog, so data usage and the switch
                    // stay on.
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            });
            confirmDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDialog == null) {
                        return;
                    }

                    AnalyticsLogger.logEvent("GDPR_Settings_Analytics_clicked", "type", "turn_off");
                    confirmDialog.dismiss();
                    confirmDialog = null;

                    GdprUtils.setDataUsageEnabled(false);
                    gdprSwitch.setChecked(false);
                    ScreenLockApplication.restartApp();
                    showRestartDialog();
                }
            });
        }
        confirmDialog.show();
    }

    private void showRestartDialog() {
        // Only the first call creates the dialog and posts the timeout, so repeated turn-offs do
        // not stack timers.
        if (restartDialog == null) {
            restartDialog = RestartDialogFragment.newInstance(getSupportFragmentManager());
            // If the restart has not happened by then, close the dialog and tell the user
            restartHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissRestartDialog();
                    Toast.makeText(AnalyticsAdvertisingActivity.this, "Restart failed.", Toast.LENGTH_SHORT).show();
                }
            }, 3500);
        }
    }

    private void dismissRestartDialog() {
        // Does nothing once the activity is finishing; dismissAllowingStateLoss lets the dialog
        // close even after state has been saved.
        if (restartDialog != null && !isFinishing()) {
            restartDialog.dismissAllowingStateLoss();
            restartDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
