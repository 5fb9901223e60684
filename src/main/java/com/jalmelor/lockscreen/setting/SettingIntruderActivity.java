/*
 * Shows and edits the intruder-selfie settings: an on/off switch, how many wrong entries trigger a
 * shot, and a link to the album. onCreate runs initTimes first, because it both builds the offered
 * choices and looks up the views that initViews then wires. onStart checks whether a password is
 * set, dims and redirects the rows to a set-password guide when it is not, and enables them when
 * it is. The chosen count and the switch state are written straight to LockScreenSettings.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.setting.view.SettingButtonView;
import com.jalmelor.lockscreen.setting.view.SettingTextView;
import com.jalmelor.lockscreen.setting.view.SettingView;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

public class SettingIntruderActivity extends AppCompatActivity {

    private SettingTextView timesView;
    private SettingView albumView;
    private SettingButtonView enableButtonView;
    private SwitchCompat intruderSwitch;

    private Dialog guideDialog;
    private Handler handler = new Handler();

    /**
     * Label resource ids for the offered entries only, so its length is the number of choices in
     * the dialog; stays null when none are offered.
     */
    private int[] timeResIds = null;
    /**
     * Every value from the value array, including ones not offered; indices line up with
     * timeResIds.
     */
    private int[] timeValues = null;
    /**
     * Index into both arrays for the current choice; -1 means nothing is chosen yet.
     */
    private int selectedIndex = -1;

    /**
     * True only between onStart and onStop, so a delayed guide does not open on a stopped screen.
     */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_intruder_selfie);

        initTimes();
        initViews();
    }

    private void initTimes() {
        final int times = LockScreenSettings.getIntruderSelfieTimes();

        TypedArray array = getResources().obtainTypedArray(R.array.setting_intruder_selfie_times_value);
        timeValues = new int[array.length()];
        boolean settingChecked = false;
        // When the saved count appears more than once, the last matching index wins.
        for (int i = 0; i < array.length(); i ++) {
            timeValues[i] = array.getInt(i, 0);
            Logger.e("  value == " + timeValues[i]);
            if (times == timeValues[i]) {
                selectedIndex = i;
                settingChecked = true;
            }
        }
        array.recycle();

        final int lockCount = DataSyncClient.getInstance().queryInt(5, new String[]{"Application", "UnlockPatternSuspend", "PatternWrongCount"});
        // Offer the values up to and including the first one above the wrong-password limit, or all of them
        int size = timeValues.length;
        // Example: values {1, 2, 3, 5} and a count of 2 give size 3 (values 1, 2, 3); a count of 9
        // leaves size at 4.
        for (int i = 0; i < timeValues.length; i ++) {
            if (timeValues[i] > lockCount) {
                size = i + 1;
                break;
            }
        }
        Logger.e("size == " + size + "  value == " + timeValues[size - 1] + "  wrongCount == " + lockCount);

        // A saved count that is not in the value array, or not offered, falls back to the last
        // offered entry, which is also the first value above the wrong-password limit when one exists.
        if ((!settingChecked || selectedIndex >= size) && size > 0) {
            selectedIndex = size - 1;
        }

        if (size > 0) {
            TypedArray timesArray = getResources().obtainTypedArray(R.array.setting_intruder_selfie_times);
            timeResIds = new int[size];
            // Assumes the label array lists entries in the same order as the value array, so label
            // i names value i.
            for (int i = 0; i < timeResIds.length; i ++) {
                timeResIds[i] = timesArray.getResourceId(i, 0);
            }
            timesArray.recycle();
        }

        // These lookups must happen before initViews, which attaches listeners to the same views.
        enableButtonView = (SettingButtonView) findViewById(R.id.intruder_shot_enable);
        timesView = (SettingTextView) findViewById(R.id.intruder_shot_times_select);
        albumView = (SettingView) findViewById(R.id.intruder_shot_collection);
        albumView.hideDivider();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        final boolean enabled = LockScreenSettings.isIntruderSelfieEnabled();

        // A tap on the row toggles the switch only when a password exists; otherwise it shows the
        // guide and leaves the switch as it was.
        enableButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LockScreenSettings.isPasswordEnabled()) {
                    boolean enabled = intruderSwitch.isChecked();
                    LockScreenSettings.setIntruderSelfieEnabled(!enabled);
                    // Setting the switch also fires the change listener below, which saves the
                    // state again and records the event.
                    intruderSwitch.setChecked(!enabled);
                } else {
                    showSetPasswordGuide();
                }
            }
        });
        intruderSwitch = enableButtonView.getButton();
        // Set before the listener is attached, so showing the saved state records no event.
        intruderSwitch.setChecked(enabled);
        intruderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockScreenSettings.setIntruderSelfieEnabled(isChecked);
                if (isChecked) {
                    enableViews();
                    EventRecorder.recordEvent("Setting_Intruder_Enable_Clicked", "Result", "On");
                    ItemFactory.createItemWithKey(289, "On");
                } else {
                    EventRecorder.recordEvent("Setting_Intruder_Enable_Clicked", "Result", "Off");
                    ItemFactory.createItemWithKey(289, "Off");
                }
            }
        });

        // Also saves the current choice, so a fallback picked in initTimes is stored as soon as
        // the screen opens.
        updateTimesSelection();
    }

    @Override
    protected void onStart() {
        super.onStart();

        started = true;

        boolean intruderGuide = getIntent().getBooleanExtra("from_intruder_guide", false);
        boolean isPasswordEnabled = LockScreenSettings.isPasswordEnabled();
        if (!isPasswordEnabled) {
            disableViews();
            if (!intruderGuide) {
                // The guide waits 500 ms normally and 2400 ms when opened from the intruder guide;
                // showSetPasswordGuide skips it if the screen has stopped in the meantime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSetPasswordGuide();
                    }
                }, 500);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSetPasswordGuide();
                    }
                }, 2400);
            }
        } else {
            enableViews();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        started = false;
    }

    @Override
    protected void onDestroy() {
        // Closes the guide so its window does not outlive the activity.
        if (guideDialog != null) {
            guideDialog.dismiss();
        }
        super.onDestroy();
    }

    private void updateTimesSelection() {
        // Does nothing when no entries are offered or no choice was made.
        if (timeResIds != null && selectedIndex >= 0) {
            timesView.setIconSelectText(getString(timeResIds[selectedIndex]));
            // Writes the value, not the index, so the stored setting is the count of wrong
            // entries.
            LockScreenSettings.setIntruderSelfieTimes(timeValues[selectedIndex]);
        }
    }

    private void showTimesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.intruder_selfie_times_title);
        // Only the labels kept in timeResIds are offered, so every choice has its value.
        builder.setSingleChoiceItems(java.util.Arrays.copyOf(getResources().getStringArray(R.array.setting_intruder_selfie_times), timeResIds.length), selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping the entry already selected leaves the dialog open and changes nothing;
                // any other entry closes it, then saves and records the new value.
                if (selectedIndex != which) {
                    dialog.dismiss();
                    selectedIndex = which;
                    updateTimesSelection();
                    EventRecorder.recordEvent("Setting_Intruder_IncorrectEntries_Set", "Result", String.valueOf(timeValues[selectedIndex]));
                    ItemFactory.createItemWithKey(290, String.valueOf(timeValues[selectedIndex]));
                }
            }
        });
        // The cancel button only closes the dialog; the choice stays as it was.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @SuppressLint("InflateParams")
    private void showSetPasswordGuide() {
        if (!started)
            return;

        // One dialog is reused for the life of the activity, and the isShowing check keeps
        // repeated taps or delayed posts from showing it twice.
        if (guideDialog == null)
            guideDialog = new Dialog(this, R.style.TransBackgroundDialog);
        if (!guideDialog.isShowing()) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.intruder_guide_set_password, null);
            contentView.findViewById(R.id.intruder_selfie_guide_password_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the main settings screen to open page 2 and request a new password,
                    // tagging the request as coming from this screen.
                    Intent intent = new Intent(SettingIntruderActivity.this, SettingMainActivity.class);
                    intent.putExtra("page_index", 2);
                    intent.putExtra("req_set_password", true);
                    intent.putExtra("from", "Intruder");
                    // This screen is finished before the next one starts, so it is not left behind
                    // it in the back stack.
                    finish();
                    AppUtils.startActivitySafely(SettingIntruderActivity.this, intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    guideDialog.dismiss();
                    EventRecorder.recordEvent("Setting_Intruder_SetPasswordAlert_Clicked", null, null);
                    ItemFactory.createItemWithKey(287, "");
                }
            });
            // Color 0 is fully transparent, so only the inflated layout is visible around the
            // content.
            guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            guideDialog.setContentView(contentView);
            guideDialog.show();
            EventRecorder.recordEvent("Setting_Intruder_SetPasswordAlert_Shown", null, null);
            ItemFactory.createItemWithKey(286, "");
        }
    }

    /**
     * Dims the count and album rows and sends their taps to the set-password guide instead of
     * their normal actions.
     */
    private void disableViews() {
        timesView.setAlpha(0.5f);
        albumView.setAlpha(0.5f);
        timesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetPasswordGuide();
            }
        });
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetPasswordGuide();
            }
        });
    }

    /**
     * Restores full opacity and the normal actions: the album row opens the intruder album and the
     * count row opens the choice dialog.
     */
    private void enableViews() {
        albumView.setAlpha(1.0f);
        timesView.setAlpha(1.0f);
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingIntruderActivity.this, IntruderAlbumActivity.class);
                // NEW_TASK is set on the intent before it is passed to
                // AppUtils.startActivitySafely.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.startActivitySafely(SettingIntruderActivity.this, intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                EventRecorder.recordEvent("Setting_Intruder_Album_Clicked", null, null);
                ItemFactory.createItemWithKey(291, "");
            }
        });
        timesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimesDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home-up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, whether by back, up or the guide button, uses the slide-right exit
        // animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


}
