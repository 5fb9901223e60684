/*
 * A screen for drawing a gesture password on a Lock9View, either to set a new one (draw it, then
 * draw it again to confirm) or, in verify mode, to check the stored gesture first. Intent extras
 * choose the mode, the follow-up action after verifying and the "from" label used in analytics.
 * GesturePasswordListener moves between these states through the shared password, verifyMode and
 * settingNew fields. The final gesture and password type are saved through LockScreenSettings
 * before the screen finishes.
 */
package com.jalmelor.lockscreen.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.listener.PasswordListener;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.EventRecorder;
import com.jalmelor.lockscreen.util.ItemFactory;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.view.Lock9View;
import com.jalmelor.lockscreen.view.ThemeAppliedToast;
import com.screen.lock.theme.wallpaper.R;

public class SettingGestureActivity extends android.support.v7.app.AppCompatActivity {

    private TextView noticeView;
    private TextView resetPasswordView;
    /**
     * True only when verification was requested and a stored gesture exists; it is cleared when a
     * verified gesture leads to setting a new one.
     */
    private boolean verifyMode;
    /**
     * The value handed to lockView to check against: the stored gesture in verify mode, or the
     * first drawing during setup; null starts over.
     */
    private String password;
    /**
     * When true, a confirmed drawing is saved as the new gesture.
     */
    private boolean settingNew;
    private Lock9View lockView;
    /**
     * Read from the extra with a default of 2; after a successful verify, 0 restarts setup, 1
     * opens PIN setup, and any other value stores type 2 and closes the screen.
     */
    private int passwdType;
    private String fromSource;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gesture_set);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        lockView = (Lock9View) findViewById(R.id.lock_9_view);
        lockView.setResultListener(new GesturePasswordListener());
        noticeView = (TextView) findViewById(R.id.notice);
        noticeView.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        resetPasswordView = (TextView) findViewById(R.id.reset_password);
        resetPasswordView.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        this.resetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Discards the first drawing, so the user draws from the start and the reset link
                // is hidden again.
                password = null;
                lockView.setPasswordToVerify(password);
                noticeView.setText(R.string.set_gesture_passwd_please);
                resetPasswordView.setVisibility(View.INVISIBLE);
                EventRecorder.recordEvent("Password_Reset", null, null);
                ItemFactory.createItemWithKey(276, "");
            }
        });
        Intent intent = getIntent();
        verifyMode = intent.getBooleanExtra("request_verify", false);
        passwdType = intent.getIntExtra("setPasswdType", 2);
        fromSource = intent.getStringExtra("from");
        Log.e("password", "isverify == " + verifyMode + "  toPwd == " + passwdType + "  from == " + fromSource);
        password = LockScreenSettings.getGesturePassword();
        // Verify mode needs both the request and a non-empty stored gesture; otherwise the screen
        // falls back to setting a new one and verifyMode is forced to false.
        if (verifyMode && !TextUtils.isEmpty(this.password)) {
            noticeView.setText(R.string.change_gesture_passwd_info);
            lockView.setPasswordToVerify(this.password);
            settingNew = false;
        } else {
            noticeView.setText(R.string.set_gesture_passwd_please);
            verifyMode = false;
            settingNew = true;
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Leaving the screen finishes it, so a half-finished setup is never resumed later.
        finish();
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        noticeView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        View contentView = SettingGestureActivity.this.findViewById(R.id.content);
                        // Sets the bottom margin to a quarter of the height the content leaves
                        // free: on a 1920 px screen with 1200 px of content, (1920 − 1200) × 0.25
                        // = 180 px.
                        int i = (int) ((getResources().getDisplayMetrics().heightPixels - contentView.getHeight()) *
                                0.25D);
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                        layoutParams.bottomMargin = i;
                        contentView.setLayoutParams(layoutParams);
                        // The listener removes itself after the first layout so the margin is set
                        // only once; the older method name is used below API 16.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            noticeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            return;
                        }
                        noticeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    protected void onResume() {
        super.onResume();
    }

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private class GesturePasswordListener implements PasswordListener {

        /**
         * An empty drawing shows an error and leaves the state unchanged; otherwise the drawing
         * becomes the value the next drawing must match.
         */
        @Override public void onPasswordEntered(String entered) {
            com.tormerio.commons.utils.Logger.debug("onSetPasswordFinished");
            if (TextUtils.isEmpty(entered)) {
                noticeView.setText(R.string.set_gesture_passwd_least);
                lockView.shakeView(noticeView);
                EventRecorder.recordEvent("Password_First_Drawn", "Result", "Fail");
                ItemFactory.createItemWithKey(211, "Fail");
            } else {
                password = entered;
                lockView.setPasswordToVerify(password);
                noticeView.setText(R.string.set_gesture_passwd_verify);
                resetPasswordView.setVisibility(View.VISIBLE);
                EventRecorder.recordEvent("Password_First_Drawn", "Result", "Success");
                ItemFactory.createItemWithKey(211, "Success");
            }
        }

        @Override public void onPasswordVerified(boolean result, int type) {
            if (result) {
                if (verifyMode) {
                    Intent intent = null;
                    // The old gesture was confirmed, so the screen resets into set-new mode on the
                    // same screen.
                    if (passwdType == 0) {
                        verifyMode = false;
                        password = null;
                        settingNew = true;
                        lockView.setPasswordToVerify(password);
                        noticeView.setText(R.string.set_gesture_passwd_please);
                    } else if (1 == passwdType) {
                        intent = new Intent(SettingGestureActivity.this, SettingPinActivity.class);
                    } else {
                        // The success event below is still recorded after finish.
                        LockScreenSettings.setPasswordType(2);
                        finish();
                    }
                    // Only the PIN branch creates an intent; it passes the "from" label on so that
                    // screen can report the same source.
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from", fromSource);
                        AppUtils.startActivitySafely(SettingGestureActivity.this, intent);
                        finish();
                    }
                    EventRecorder.recordEvent("Password_ConfirmPassword_Drawn", "Result", "Success");
                    ItemFactory.createItemWithKey(213, "Success");
                } else {
                    // Outside verify mode this is reached only when settingNew is true, so the
                    // confirmed drawing is saved with password type 0.
                    if (settingNew) {
                        LockScreenSettings.setGesturePassword(password);
                        LockScreenSettings.setPasswordType(0);
                        noticeView.setText(R.string.set_gesture_passwd_success);
                        ThemeAppliedToast.makeToast(SettingGestureActivity.this,
                                getString(R.string.set_gesture_passwd_success)).show();
                        // With fromSource "settings" this gives "Pattern;From:settings"; a missing
                        // extra gives "Pattern;From:null".
                        String from = "Pattern;From:"+fromSource;
                        EventRecorder.recordEvent("Password_Type", "Result", from);
                        ItemFactory.createItemWithKey(220, from);
                        EventRecorder.recordEvent("Password_Confirm_Drawn", "Result", "Success");
                        ItemFactory.createItemWithKey(212, "Success");
                    }
                    finish();
                }
            } else {
                // The same expected value is set again so that the user can retry the drawing.
                lockView.setPasswordToVerify(password);
                noticeView.setText(R.string.set_gesture_passwd_failed);
                lockView.shakeView(noticeView);
                // Failures during verify, or with neither flag set, record under key 213; failed
                // confirmations while setting a new gesture record under key 212.
                if (verifyMode) {
                    EventRecorder.recordEvent("Password_ConfirmPassword_Drawn", "Result", "Fail");
                    ItemFactory.createItemWithKey(213, "Fail");
                } else if (settingNew) {
                    EventRecorder.recordEvent("Password_Confirm_Drawn", "Result", "Fail");
                    ItemFactory.createItemWithKey(212, "Fail");
                } else {
                    EventRecorder.recordEvent("Password_ConfirmPassword_Drawn", "Result", "Fail");
                    ItemFactory.createItemWithKey(213, "Fail");
                }
            }
        }
    }
}
