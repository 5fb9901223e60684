/*
 * Launch screen. The first time through, it may show a consent dialog, marks the guide as seen,
 * records the install time and shows a promo page. That page's enable button starts the lock
 * service and turns the locker on, and its close button turns the locker off; both then open
 * SettingMainActivity and finish. Later launches forward straight to SettingMainActivity. The back
 * key is swallowed while exitAllowed is false.
 */
package com.jalmelor.lockscreen.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalmelor.lockscreen.AnalyticsLogger;
import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.setting.view.ConsentDialog;
import com.jalmelor.lockscreen.setting.view.RevealFlashButton;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.GdprUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.app.framework.activity.BaseActivity;
import com.tormerio.commons.config.ConfigManager;
import com.screen.lock.theme.wallpaper.R;

public class FirstLaunchActivity extends BaseActivity {
    private boolean exitAllowed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showGuide();
    }

    private void showGuide() {
        if (!LockScreenSettings.isSettingIconLaunched()) {
            // The consent dialog appears only for GDPR users who still need to confirm; the guide
            // below is set up whether or not it shows.
            if(GdprUtils.isGdprUser() && GdprUtils.isGdprToBeConfirmed()) {
                ConsentDialog.show(this,
                        ConfigManager.getString("https://privacy-policy.example/",
                                new String[]{"Application", "PrivacyPolicyURL"}), new ConsentDialog.Callback() {
                            @Override
                            public void onAccept() {
                                GdprUtils.setDataUsageEnabled(true);
                            }

                            @Override
                            public void onDecline() {
                                AnalyticsLogger.logEvent("GDPR_onDecline_should_not_show");
                            }
                        });
            }
            // The guide is marked as launched before the user picks either button, so any exit
            // from this page skips the guide on the next launch.
            LockScreenSettings.setSettingIconLaunched(true);
            LockScreenSettings.recordInstallTime();
            setContentView(R.layout.promote_fullscreen_dialog_flashlight);
            final RevealFlashButton revealButton = (RevealFlashButton) findViewById(R.id.promote_page_ok);
            revealButton.show();
            revealButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent("LockScreen_enable_guide_enable_clicked");
                    startService(LockService.createServiceIntent());
                    LockScreenSettings.setScreenLockerEnabled(true);
                    // finish() runs before the settings activity is started; the start still uses
                    // this activity as its context.
                    finish();
                    // The settings screen then asks for the overlay permission the locker needs.
                    AppUtils.startActivitySafely(FirstLaunchActivity.this, new Intent(FirstLaunchActivity.this, SettingMainActivity.class)
                            .putExtra("EXTRA_IS_FIRST_LAUNCH", true));
                }
            });
            ImageView close = (ImageView) findViewById(R.id.promote_page_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent("LockScreen_enable_guide_cancel_clicked");
                    LockScreenSettings.setScreenLockerEnabled(false);
                    finish();
                    // Unlike the enable path, this opens settings without the first-launch extra.
                    AppUtils.startActivitySafely(FirstLaunchActivity.this,new Intent(FirstLaunchActivity.this, SettingMainActivity.class));
                }
            });
            // Queues three reveal effects, at 1500, 3000 and 4500 ms from now.
            for (int i = 1; i <= 3; i++) {
                revealButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        revealButton.startReveal();
                    }
                }, 1500 * i);
            }
            AnalyticsLogger.logEvent("LockScreen_enable_guide_shown");
        } else {
            // Once the guide has been seen, this screen only forwards to settings.
            AppUtils.startActivitySafely(this,new Intent(this, SettingMainActivity.class));
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // A back press does nothing until exitAllowed becomes true.
        if (!exitAllowed) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; only when exitAllowed is set does it also cancel
        // and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitAllowed) {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
