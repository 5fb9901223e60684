/*
 * A settings screen with three switches, for showing notifications, waking the screen on a
 * notification and privacy protection, plus a row that opens an app picker. onCreate loads each
 * switch from LockScreenSettings. Each switch's change listener writes the new value back and
 * records analytics events. Every onStart checks whether notification-listener access is granted;
 * if it is not, the rows are rewired so taps open an access dialog. The dialog's grant button
 * opens the system access screen and a floating guide overlay. The started flag, true only between
 * onStart and onStop, stops the dialog from appearing on a stopped activity.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.setting.view.SettingButtonView;
import com.jalmelor.lockscreen.setting.view.SettingView;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.view.FloatingWindow;
import com.screen.lock.theme.wallpaper.R;

public class NotificationActivity extends android.support.v7.app.AppCompatActivity {

    private SettingButtonView onScreenButton;
    private SettingView appSelection;
    private SwitchCompat autoSwitch;
    private SettingButtonView autoButton;
    private SettingButtonView privacyButton;
    private SwitchCompat privacySwitch;
    private SwitchCompat onScreenSwitch;
    /**
     * Created on first use and reused by every later showAccessDialog call; each showing gets a
     * freshly inflated content view and a new dismiss listener.
     */
    private Dialog guideDialog;
    /**
     * Inflated on the first showGuideOverlay call; dismissGuideOverlay sets it back to null, so
     * the next call inflates a new one with new listeners.
     */
    private FloatingWindow guideWindow;
    /**
     * Created during field initialisation, so it posts to the thread that builds the activity;
     * used for the delayed access dialog in onStart.
     */
    private Handler handler = new Handler();
    /**
     * Read by showAccessDialog so that a dialog post still pending after onStop does nothing.
     */
    private boolean started = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_notification);
        initViews();
        this.appSelection.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, AppsSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.startActivitySafely(NotificationActivity.this, intent);
                NotificationActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ResultReporter.reportResult(546, "", true);
            }
        });
        // Each switch is set from the stored value before its listener is attached, so loading the
        // screen does not call setAutoWake, setPrivacyProtection or setShowNotification or record
        // events.
        boolean bool1 = LockScreenSettings.isNotificationWakeupScreenEnabled();
        this.autoSwitch = autoButton.getButton();
        autoSwitch.setChecked(bool1);
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView,
                    boolean checked) {
                NotificationActivity.this.setAutoWake(checked);
            }
        });
        boolean bool = LockScreenSettings.isNotificationPrivacyProtectionEnabled();
        this.privacySwitch = privacyButton.getButton();
        privacySwitch.setChecked(bool);
        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView,
                    boolean checked) {
                NotificationActivity.this.setPrivacyProtection(checked);
            }
        });
        // Tapping the row flips the switch, which fires the switch's change listener above;
        // onStart then replaces this listener through enableItems or disableItems.
        this.privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                privacySwitch.setChecked(!privacySwitch.isChecked());
            }
        });
        boolean isOn = LockScreenSettings.isNotificationEnabled();
        this.onScreenSwitch = onScreenButton.getButton();
        onScreenSwitch.setChecked(isOn);
        onScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView,
                    boolean checked) {
                NotificationActivity.this.setShowNotification(checked);
            }
        });
        // enableItems and disableItems never replace this listener, so this row checks listener
        // access on every tap and only flips the switch when access is granted.
        this.onScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (AppUtils.isNotificationListenerEnabled(NotificationActivity.this)) {
                    onScreenSwitch.setChecked(!onScreenSwitch.isChecked());
                } else {
                    NotificationActivity.this.showAccessDialog();
                }
            }
        });
    }

    @Override protected void onStart() {
        super.onStart();
        started = true;
        // This runs on every start, including a return from the system settings screen, so
        // granting access there re-enables the rows without recreating the activity.
        if (!AppUtils.isNotificationListenerEnabled(this)) {
            disableItems();
            // The dialog opens 500 ms later; if the activity stops within that time, started is
            // false and showAccessDialog returns without showing anything.
            this.handler.postDelayed(new Runnable() {
                @Override public void run() {
                    NotificationActivity.this.showAccessDialog();
                }
            }, 500L);
        } else {
            enableItems();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override protected void onDestroy() {
        if (guideDialog != null) {
            // The dismiss listener is cleared first so that dismissing during teardown does not
            // run its access check, which would rewrite the setting and the switch.
            guideDialog.setOnDismissListener(null);
            guideDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * onCreate reads the row fields right after this method, so it must run before the switches
     * are wired.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
                ResultReporter.reportResult(545, "", true);
            }
        });
        onScreenButton = (SettingButtonView) findViewById(R.id.notification_on_screen);
        appSelection = (SettingView) findViewById(R.id.app_selection);
        autoButton = (SettingButtonView) findViewById(R.id.notification_auto);
        privacyButton = (SettingButtonView) findViewById(R.id.notification_privacy_protection);
        autoButton.prepare();
        onScreenButton.prepare();
    }

    /**
     * The setting is stored before the events are recorded; item key 239 receives "On" or "Off" to
     * match the new state.
     */
    private void setAutoWake(boolean enabled) {
        LockScreenSettings.setNotificationWakeupScreenEnabled(enabled);
        if (enabled) {
            EventRecorder.recordEvent("Setting_Notification_Autowake_Clicked", "Result", "On");
            ItemFactory.createItemWithKey(239, "On");
            return;
        }
        EventRecorder.recordEvent("Setting_Notification_Autowake_Clicked", "Result", "Off");
        ItemFactory.createItemWithKey(239, "Off");
    }

    private void setPrivacyProtection(boolean enabled) {
        LockScreenSettings.setNotificationPrivacyProtectionEnabled(enabled);
        if (enabled) {
            ResultReporter.reportResultForTag(557, "Result", "Open", true);
            return;
        }
        ResultReporter.reportResultForTag(557, "Result", "Close", true);
    }

    /**
     * Also called indirectly from the dialog's dismiss listener whenever that listener unchecks a
     * checked switch, so forced turn-offs record an "Off" event too.
     */
    private void setShowNotification(boolean enabled) {

        LockScreenSettings.setNotificationEnabled(enabled);
        if (enabled) {
            EventRecorder.recordEvent("Setting_Notification_ShowNotification_Clicked", "Result", "On");
            ItemFactory.createItemWithKey(262, "On");
            return;
        }
        EventRecorder.recordEvent("Setting_Notification_ShowNotification_Clicked", "Result", "Off");
        ItemFactory.createItemWithKey(262, "Off");
    }

    /**
     * Restores full opacity and makes the rows act normally: the app row opens AppsSelectActivity
     * and the other two rows toggle their switches.
     */
    private void enableItems() {
        appSelection.setAlpha(1.0F);
        appSelection.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, AppsSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.startActivitySafely(NotificationActivity.this, intent);
                NotificationActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ResultReporter.reportResult(546, "", true);
            }
        });
        this.autoButton.setAlpha(1.0F);
        this.autoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                boolean bool = !NotificationActivity.this.autoSwitch.isChecked();
                NotificationActivity.this.autoSwitch.setChecked(bool);
            }
        });
        this.privacyButton.setAlpha(1.0F);
        this.privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                privacySwitch.setChecked(!privacySwitch.isChecked());
            }
        });
    }

    /**
     * Dims the app row and the auto-wake row to half opacity; the privacy row keeps its opacity,
     * but a tap on any of the three rows opens the access dialog instead of acting.
     */
    private void disableItems() {
        appSelection.setAlpha(0.5F);
        appSelection.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                NotificationActivity.this.showAccessDialog();
            }
        });
        autoButton.setAlpha(0.5F);
        autoButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                NotificationActivity.this.showAccessDialog();
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                NotificationActivity.this.showAccessDialog();
            }
        });
    }

    /**
     * Does nothing when the activity is not started or the dialog is already showing, so repeated
     * taps or a second delayed post do not stack dialogs.
     */
    @SuppressLint("InflateParams") private void showAccessDialog() {
        if (!started) {
            return;
        }
        if (guideDialog == null) {
            guideDialog = new Dialog(this, R.style.TransBackgroundDialog);
        }
        if (!guideDialog.isShowing()) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_notification_dialog, null);
            dialogView.findViewById(R.id.guide_notification_btn).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Dismissing runs the dismiss listener below; if access is still missing at
                    // that point, the on-screen setting is turned off before the settings screen
                    // opens.
                    guideDialog.dismiss();
                    NotificationActivity.this.openAccessSettings(2);
                    EventRecorder.recordEvent("Setting_Notification_AccessAlert_Clicked", null, "Grant");
                    ItemFactory.createItemWithKey(261, "Grant");
                }
            });
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override public void onDismiss(DialogInterface dialogInterface) {
                    // Unchecking the switch fires its change listener, so
                    // setShowNotification(false) runs and records "Off" only when the switch was
                    // checked before.
                    if (!AppUtils.isNotificationListenerEnabled(NotificationActivity.this)) {
                        LockScreenSettings.setNotificationEnabled(false);
                        NotificationActivity.this.onScreenSwitch.setChecked(false);
                    }
                }
            });
            // A ColorDrawable of 0 is fully transparent, so only the inflated dialog layout is
            // visible.
            guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            guideDialog.setContentView(dialogView);
            guideDialog.show();
            EventRecorder.recordEvent("Setting_Notification_AccessAlert_Shown", null, null);
            ItemFactory.createItemWithKey(260, "");
        }
    }

    /**
     * launchMode is not used to choose the screen; it is only passed to showGuideOverlay, which
     * hands it to DataSyncClient.
     */
    private void openAccessSettings(int launchMode) {
        // Below API 18 (JELLY_BEAN_MR2) the accessibility settings screen opens with request code
        // 1000; otherwise the notification-listener settings screen opens with request code 2000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 1000);
        } else {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 2000);
        }
        com.tormerio.commons.utils.Logger.error("GO GRANT == TRUE");
        EventRecorder.recordEvent("Setting_Notification_Access_Shown", null, "Grant");
        ItemFactory.createItemWithKey(244, "Grant");
        // The overlay is requested after the settings screen is started, so it is shown on top of
        // it.
        showGuideOverlay(launchMode);
    }

    @SuppressLint("InflateParams")
    private void showGuideOverlay(int launchMode) {
        // Touch and key listeners are attached only when the window is created;
        // dismissGuideOverlay clears them and drops the window, so they are never attached twice.
        if (guideWindow == null) {
            guideWindow = (FloatingWindow) LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.layout_notification_guide, null);
            // Any touch on the overlay removes it and consumes the event.
            guideWindow.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    NotificationActivity.this.dismissGuideOverlay();
                    return true;
                }
            });
            guideWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override public boolean onKey(View v, int keyCode,
                        KeyEvent keyEvent) {
                    // Only the back key's ACTION_UP dismisses the overlay; the DOWN event returns
                    // false and is not consumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                        NotificationActivity.this.dismissGuideOverlay();
                        return true;
                    }
                    return false;
                }
            });
        }
        DataSyncClient.getInstance().setNotificationLaunchMode(launchMode);
        // The window must be focusable and hold focus to receive the back key for the key listener
        // above.
        guideWindow.setFocusableInTouchMode(true);
        guideWindow.requestFocus();
        guideWindow.showAfter(500L, -1L);
    }

    /**
     * Does nothing when no overlay exists, so a repeated touch or back press after hiding has no
     * effect.
     */
    private void dismissGuideOverlay() {
        if (guideWindow != null) {
            guideWindow.hide();
            guideWindow.clearListeners();
            guideWindow = null;
        }
    }

    /**
     * Back finishes the activity at once and consumes the key, so the finish transition below
     * always runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Every menu item, including the home-as-up arrow, closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Overridden so that every way of closing, including toolbar, back key and menu, plays the
     * same slide-back animation.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
