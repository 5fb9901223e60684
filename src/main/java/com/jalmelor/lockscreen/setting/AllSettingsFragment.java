/*
 * Settings screen that turns lock-screen options into rows, each reading from and writing back to
 * LockScreenSettings and recording an event when changed. onViewCreated binds the rows through the
 * host activity, then loads the option labels and stored values and attaches the listeners.
 * Pending arguments or a launch intent with "show_daily_item" can force daily wallpaper type 1 and
 * open its chooser. onResume and onHiddenChanged reload the toggles and the daily wallpaper label
 * from storage. Daily wallpaper and unlock motion are picked in single-choice dialogs, which store
 * the chosen index in a field and pass it to the matching apply method.
 */
package com.jalmelor.lockscreen.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenChecker;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.lockscreen.DailyWallpaperReceiver;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherSettingsActivity;
import com.jalmelor.lockscreen.setting.view.SettingButtonView;
import com.jalmelor.lockscreen.setting.view.SettingTextView;
import com.jalmelor.lockscreen.setting.view.SettingView;
import com.tormerio.app.framework.AppContextHolder;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class AllSettingsFragment extends Fragment {
    private SettingView systemLockView;
    private SettingTextView unlockMotionView;
    private SettingButtonView vibrateView;
    private SettingButtonView patternVisibleView;
    private SettingTextView dailyWallpaperView;
    private SettingButtonView speedChargingView;
    private SettingView aboutView;
    /**
     * Index into unlockMotionNames and the checked item of the unlock motion dialog;
     * setupListeners loads it from LockScreenSettings, and each dialog pick replaces it.
     */
    private int unlockMotionType;
    private String[] unlockMotionNames = null;
    /**
     * Index into dailyWallpaperNames; applyDailyWallpaper acts on 0, 1 and 2 and skips negative
     * values, and refreshSettings reloads it from storage on every resume.
     */
    private int dailyWallpaperType;
    private String[] dailyWallpaperNames;
    private Handler handler = new Handler();
    private Activity activity;
    /**
     * Holds the last warning toast so the next warning can cancel it first and only one shows at a
     * time.
     */
    private Toast toast;
    /**
     * Read only in onViewCreated, so it takes effect only if setPendingArguments runs before the
     * view is created.
     */
    private Bundle arguments;
    /**
     * True while a daily wallpaper change comes from the "show_daily_item" path;
     * applyDailyWallpaper reads it to tag the event "Guide" rather than "SettingClicked", then
     * clears it.
     */
    private boolean showDailyItem = false;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_all_setting, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because setupListeners dereferences every view field it fills.
        bindViews();
        setupListeners();
        if (arguments != null) {
            showDailyItem = arguments.getBoolean("show_daily_item", false);
            if (showDailyItem) {
                showDailyWallpaper();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs the views from bindViews and dailyWallpaperNames from setupListeners, which
        // onViewCreated has already run by the time the fragment resumes.
        refreshSettings();

        // The system-lock row is visible only while the lock screen check reports active, and it
        // then gets the highlight background and the red icon; otherwise it is hidden and reset to
        // the plain style.
        if (LockScreenChecker.isLockScreenActive()) {
            systemLockView.setVisibility(View.VISIBLE);
            systemLockView.setBackgroundResource(R.drawable.sidebar_button_background_highlight);
            systemLockView.setIconImage(R.drawable.settings_locksetting_turnoff_icon_red);
        } else {
            systemLockView.setVisibility(View.GONE);
            systemLockView.setBackgroundResource(R.drawable.sidebar_button_background);
            systemLockView.setIconImage(R.drawable.settings_locksetting_turnoff_icon);
        }
    }

    private void showDailyWallpaper() {
        // Posting defers the work until the current message finishes, for example until
        // onViewCreated returns; the dialog method rechecks isAdded when the runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Forces type 1 whatever is stored; applyDailyWallpaper persists it, so the dialog
                // then opens with item 1 already checked.
                dailyWallpaperType = 1;
                applyDailyWallpaper();
                showDailyWallpaperDialog();
            }
        });
    }

    /**
     * Stored only; nothing is shown until the next onViewCreated reads it.
     */
    public void setPendingArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshSettings();
    }

    /**
     * Intent path for a fragment whose view already exists; it sets the same flag as the arguments
     * path so the event is tagged "Guide".
     */
    public void handleLaunchIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra("show_daily_item", false)) {
            showDailyItem = true;
            showDailyWallpaper();
        }
    }

    /**
     * Rows are looked up in the host activity's view hierarchy rather than in the fragment's own
     * view.
     */
    private void bindViews() {
        systemLockView = getActivity().findViewById(R.id.system_clock_enable);
        unlockMotionView = getActivity().findViewById(R.id.setting_unlock_motion);
        vibrateView = getActivity().findViewById(R.id.vibrate_input_enable);
        patternVisibleView = getActivity().findViewById(R.id.pattern_visible_enable);
        dailyWallpaperView = getActivity().findViewById(R.id.daily_wallpaper_enable);
        speedChargingView = getActivity().findViewById(R.id.speed_charging_enable);
        aboutView = getActivity().findViewById(R.id.setting_about);

        // Five rows lose their divider; speed charging and about keep theirs.
        unlockMotionView.hideDivider();
        systemLockView.hideDivider();
        vibrateView.hideDivider();
        patternVisibleView.hideDivider();
        dailyWallpaperView.hideDivider();
    }

    private void setupListeners() {
        // Copies the array resource into a String array so each index matches the item order that
        // the dialog builds from the same resource.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.setting_slide_unlock_motion_way);
        unlockMotionNames = new String[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            unlockMotionNames[i] = typedArray.getString(i);
        }
        // The TypedArray must not be used after recycle, which is why the variable is reassigned
        // to a fresh array below.
        typedArray.recycle();

        typedArray = getResources().obtainTypedArray(R.array.setting_daily_wallpaper_type);
        dailyWallpaperNames = new String[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            dailyWallpaperNames[i] = typedArray.getString(i);
        }
        typedArray.recycle();

        // The stored values are used directly as array indexes below, so they are expected to lie
        // within the resource arrays' lengths.
        unlockMotionType = LockScreenSettings.getUnlockMotionValue();
        dailyWallpaperType = LockScreenSettings.getDailyWallpaperType();

        systemLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventRecorder.recordEvent("Setting_TurnOff_SystemLock_Clicked", null, null);
                ItemFactory.createItemWithKey(207, "");
                AppUtils.openCloseSysLockGuide(getContext(), "Setting");
            }
        });

        speedChargingView.setIconButton(LockScreenSettings.isSpeedCharging());
        speedChargingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the displayed state, not the stored one, then flips both. For example,
                // shown as off gives isChecked false, so it is set and stored as on and "On" is
                // recorded.
                boolean isChecked = speedChargingView.getIconButtonState();
                speedChargingView.setIconButton(!isChecked);
                LockScreenSettings.setSpeedCharging(!isChecked);
                // After a speed-charging change the charging view is set shown when charging,
                // whichever way the toggle went.
                DataSyncClient.getInstance().setChargingShown(true);
                if (!isChecked) {
                    EventRecorder.recordEvent("Setting_SpeedCharging_Clicked", "Result", "On");
                    ItemFactory.createItemWithKey(367, "On");
                } else {
                    EventRecorder.recordEvent("Setting_SpeedCharging_Clicked", "Result", "Off");
                    ItemFactory.createItemWithKey(367, "Off");
                }
            }
        });

        // The label shows the stored type at setup; refreshSettings and applyDailyWallpaper update
        // it later.
        dailyWallpaperView.setIconSelectText(dailyWallpaperNames[dailyWallpaperType]);
        dailyWallpaperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDailyWallpaperDialog();
            }
        });

        unlockMotionView.setIconSelectText(unlockMotionNames[unlockMotionType]);
        unlockMotionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnlockMotionDialog();
            }
        });

        // Below API 18 the vibrate row is hidden and gets no listeners, although refreshSettings
        // still sets its button state.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            vibrateView.setVisibility(View.GONE);
        } else {
            vibrateView.setVisibility(View.VISIBLE);
            boolean showVibrate = LockScreenSettings.isVibrateEnabled();
            vibrateView.setIconButton(showVibrate);
            // Toggling the button itself stores the value and records the event here; clicking the
            // row (below) flips and stores the value but records nothing itself.
            vibrateView.getButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LockScreenSettings.setVibrateEnabled(isChecked);
                    if (isChecked) {
                        EventRecorder.recordEvent("Setting_VibrateWithInput_Clicked", "Result", "On");
                        ItemFactory.createItemWithKey(256, "On");
                    } else {
                        EventRecorder.recordEvent("Setting_VibrateWithInput_Clicked", "Result", "Off");
                        ItemFactory.createItemWithKey(256, "Off");
                    }
                }
            });
            vibrateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isChecked = vibrateView.getIconButtonState();
                    vibrateView.setIconButton(!isChecked);
                    LockScreenSettings.setVibrateEnabled(!isChecked);
                }
            });
        }

        // Same two-listener pattern as vibrate: the checked-change listener stores and records,
        // while the row click flips and stores.
        boolean showVisible = LockScreenSettings.isPatternVisible();
        patternVisibleView.setIconButton(showVisible);
        patternVisibleView.getButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockScreenSettings.setPatternVisible(isChecked);
                if (isChecked) {
                    EventRecorder.recordEvent("Setting_PatternVisible_Clicked", "Result", "On");
                    ItemFactory.createItemWithKey(366, "On");
                } else {
                    EventRecorder.recordEvent("Setting_PatternVisible_Clicked", "Result", "Off");
                    ItemFactory.createItemWithKey(366, "Off");
                }
            }
        });
        patternVisibleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = patternVisibleView.getIconButtonState();
                patternVisibleView.setIconButton(!isChecked);
                LockScreenSettings.setPatternVisible(!isChecked);
            }
        });

        // The weather row is found by ID on each setup and is not kept in a field.
        getActivity().findViewById(R.id.weather_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity saved in onAttach as the context and to set the slide
                // transition.
                Intent intent = new Intent(activity, WeatherSettingsActivity.class);
                intent.putExtra("IsFromSettingOthersActivity", true);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ResultReporter.reportResult(309, "", true);
            }
        });

        // Gated on the same API 18 level as the vibrate row; below it, the notification row is
        // hidden and has no click listener.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getActivity().findViewById(R.id.notification_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, NotificationActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ResultReporter.reportResult(237, "", true);
                }
            });
        } else {
            getActivity().findViewById(R.id.notification_setting).setVisibility(View.GONE);
        }
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startActivitySafely(activity, new Intent(activity, AboutActivity.class));
            }
        });
    }

    private void showDailyWallpaperDialog() {
        // The dialog can be requested from a posted runnable or a launch intent; getResources and
        // getString need the fragment to be attached, so it returns early otherwise.
        if (!isAdded()) {
            return;
        }
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        alertDialogBuilder.setTitle(R.string.setting_daily_wallpaper_enable_text);
        // The checked item is the current type. Tapping the already checked item does nothing and
        // leaves the dialog open; tapping another dismisses it, stores the new index and applies
        // it.
        alertDialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.setting_daily_wallpaper_type), dailyWallpaperType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                if (dailyWallpaperType != i) {
                    dialogInterface.dismiss();
                    dailyWallpaperType = i;
                    applyDailyWallpaper();
                }
            }
        });
        // Cancel only closes the dialog; dailyWallpaperType and the stored setting stay as they
        // were.
        alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.create().show();
    }

    private void applyDailyWallpaper() {
        // Only null names and negative indexes are skipped; the upper bound is left to the stored
        // and dialog values.
        if (dailyWallpaperNames != null && dailyWallpaperType >= 0) {
            dailyWallpaperView.setIconSelectText(dailyWallpaperNames[dailyWallpaperType]);
            LockScreenSettings.setDailyWallpaperType(dailyWallpaperType);
            // Builds key/value pairs for the event. For example, from the guide with type 1 the
            // list is [From, Guide, Result, names[1]].
            List<String> list = new ArrayList<>();
            list.add("From");
            if (showDailyItem) {
                list.add("Guide");
            } else {
                list.add("SettingClicked");
            }
            list.add("Result");
            // Cleared here, so any later change made from the settings dialog is tagged
            // "SettingClicked".
            showDailyItem = false;

            // Type 2 schedules with -1L and never checks connectivity; types 1 and 0 schedule with
            // -2L after their network check.
            if (dailyWallpaperType == 2) {
                list.add(dailyWallpaperNames[dailyWallpaperType]);
                DailyWallpaperReceiver.scheduleDailyWallpaper(-1L);
                EventRecorder.recordEventList("Setting_Wallpaper_DailyChanger_Clicked", list);
                ItemFactory.createItemWithList(311, list);
            } else if (dailyWallpaperType == 1) {
                // Type 1 warns when Wi-Fi is not connected but still schedules and records the
                // change.
                if (!AppUtils.isWifiConnected()) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    // Cancels the previous toast so repeated picks don't queue warnings; the toast
                    // is built with the application context rather than the activity.
                    toast = Toast.makeText(AppContextHolder.getAppContext().getApplicationContext(), R.string.daily_wallpaper_no_wifi, Toast.LENGTH_SHORT);
                    toast.show();
                }
                DailyWallpaperReceiver.scheduleDailyWallpaper(-2L);
                list.add(dailyWallpaperNames[dailyWallpaperType]);
                EventRecorder.recordEventList("Setting_Wallpaper_DailyChanger_Clicked", list);
                ItemFactory.createItemWithList(311, list);
            } else if (dailyWallpaperType == 0) {
                // Type 0 warns only when no network at all is connected, then proceeds the same
                // way as type 1.
                if (!AppUtils.isNetworkConnected()) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(AppContextHolder.getAppContext().getApplicationContext(), R.string.daily_wallpaper_no_network, Toast.LENGTH_SHORT);
                    toast.show();
                }
                DailyWallpaperReceiver.scheduleDailyWallpaper(-2L);
                list.add(dailyWallpaperNames[dailyWallpaperType]);
                EventRecorder.recordEventList("Setting_Wallpaper_DailyChanger_Clicked", list);
                ItemFactory.createItemWithList(311, list);
            }

        }
    }

    /**
     * Same guard as applyDailyWallpaper; it updates the label, stores the index and records the
     * chosen name as the event value.
     */
    private void applyUnlockMotion() {
        if (unlockMotionNames != null && unlockMotionType >= 0) {
            unlockMotionView.setIconSelectText(unlockMotionNames[unlockMotionType]);
            LockScreenSettings.setUnlockMotionValue(unlockMotionType);
            EventRecorder.recordEvent("Setting_UnlockMotion_Changed", "Result", unlockMotionNames[unlockMotionType]);
            ItemFactory.createItemWithKey(307, unlockMotionNames[unlockMotionType]);
        }
    }

    /**
     * Reloads speed charging, daily wallpaper, vibrate and pattern visibility, but not the unlock
     * motion label. onHiddenChanged calls it on both hide and show.
     */
    private void refreshSettings() {
        speedChargingView.setIconButton(LockScreenSettings.isSpeedCharging());

        dailyWallpaperType = LockScreenSettings.getDailyWallpaperType();
        dailyWallpaperView.setIconSelectText(dailyWallpaperNames[dailyWallpaperType]);

        boolean showVibrate = LockScreenSettings.isVibrateEnabled();
        vibrateView.setIconButton(showVibrate);

        boolean showVisible = LockScreenSettings.isPatternVisible();
        patternVisibleView.setIconButton(showVisible);
    }

    private void showUnlockMotionDialog() {
        // Opened only from the unlock motion row click, so the fragment is attached whenever this
        // runs.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        alertDialogBuilder.setTitle(R.string.setting_unlock_motion_text);
        // The checked item is the current motion; re-tapping it leaves the dialog open with no
        // change, and any other pick dismisses it and applies the choice.
        alertDialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.setting_slide_unlock_motion_way), unlockMotionType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                if (unlockMotionType != i) {
                    dialogInterface.dismiss();
                    unlockMotionType = i;
                    applyUnlockMotion();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.create().show();
    }
}
