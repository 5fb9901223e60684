package com.jalmelor.lockscreen.lockscreen.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalmelor.lockscreen.IntruderSelfieManager;
import com.jalmelor.lockscreen.listener.PasswordListener;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.setting.IntruderAlbumViewActivity;
import com.jalmelor.lockscreen.view.Lock9View;
import com.jalmelor.lockscreen.view.LockPinView;
import com.jalmelor.lockscreen.view.SafePopupWindow;
import com.tormerio.commons.utils.Logger;
import com.screen.lock.theme.wallpaper.R;

/**
 * Hosts both the pattern and the PIN unlock views and shows the one matching the stored password
 * type. It routes verification results to the listener, the suspend manager and result reporting.
 */
public class UnlockFrame extends RelativeLayout {

    /**
     * Set once the user taps cancel. It is never reset here.
     */
    public boolean cancelled = false;

    public interface VerifyListener {
        public void onVerified();
    }

    private VerifyListener verifyListener;
    private LockScreenWindow.PageSwitcher pagerListener;
    private Lock9View patternView;
    private LockPinView pinView;
    private TextView noticeText;
    private SafePopupWindow popupMenu;
    private View menuButton;
    private LockScreenWindow.ViewPagerInterceptListener viewPagerListener;

    public UnlockFrame(Context context) {
        super(context);
    }

    public UnlockFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.ViewPagerInterceptListener listener) {
        this.viewPagerListener = listener;
        // The listener may arrive before inflation. In that case it is stored and applied in
        // onFinishInflate.
        if (patternView != null) {
            patternView.setViewPagerRequestDisallowInterceptTouchEventListener(viewPagerListener);
        }
    }

    public void setLockScreenVerifyListener(VerifyListener listener) {
        verifyListener = listener;
    }

    public void setLockScreenPagerListener(LockScreenWindow.PageSwitcher listener) {
        pagerListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        menuButton = findViewById(R.id.option_menu);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        noticeText = (TextView) findViewById(R.id.notice);
        noticeText.setText(R.string.unlock_notice_draw_pattern);
        noticeText.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        TextView cancelText = (TextView) findViewById(R.id.cancel);
        cancelText.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                if (pagerListener != null) {
                    // Cancel returns the pager to page 1 without verifying.
                    pagerListener.switchToPage(1);
                }
            }
        });
        patternView = (Lock9View) findViewById(R.id.lock_9_view);
        patternView.setResultListener(new PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                // These views only verify passwords. Setting one here is unexpected and only fails
                // loudly when e.b() is true.
                if (Logger.isDebugEnabled())
                    throw new RuntimeException("onSetPasswordFinished() is called back in LockScreenAdapter");

            }

            @Override
            public void onPasswordVerified(boolean isCorrect, int code) {
                if (isCorrect) {
                    // A correct entry clears the wrong-attempt count so later mistakes start a
                    // fresh count.
                    UnlockSuspendManager.getInstance().resetAttempts();
                    if (verifyListener != null) {
                        verifyListener.onVerified();
                    }
                    LockScreenController.getInstance().setFlag(false);
                    showIntruderAlert();
                    ResultReporter.reportResult(2, "Pattern", true);
                    ResultReporter.reportResult(4, "Right", true);
                } else {
                    switch (code) {
                        case 4: // too few points connected
                            noticeText.setText(R.string.set_gesture_passwd_least);
                            break;
                        default:
                            // A true result means this wrong attempt starts a suspension. Input
                            // stays disabled until onSuspendExpired runs.
                            if (UnlockSuspendManager.getInstance().registerWrongAttempt()) {
                                UnlockSuspendManager.getInstance().setListener(new UnlockSuspendManager.UnlockSuspendListener() {
                                    @Override
                                    public void onSuspendExpired() {
                                        noticeText.setText(R.string.unlock_notice_draw_pattern);
                                        patternView.setInputEnabled(true);
                                        // The expiry listener unregisters itself so it fires only
                                        // once per suspension.
                                        UnlockSuspendManager.getInstance().setListener(null);
                                    }
                                });
                                noticeText.setText(R.string.unlock_notice_too_many_time);
                                patternView.setInputEnabled(false);
                                ResultReporter.reportResult(5, "", true);
                            } else {
                                noticeText.setText(R.string.unlock_notice_wrong_pattern);
                                ResultReporter.reportResult(4, "Wrong", true);
                            }
                            takeIntruderSelfie();
                            // Only the pattern path shakes the notice. A too-few-points entry does
                            // not count as a wrong attempt.
                            patternView.shakeView(noticeText);
                            break;
                    }
                }
            }

        });

        pinView = (LockPinView) findViewById(R.id.lock_pin_view);
        pinView.setResultListener(new PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                if (Logger.isDebugEnabled())
                    throw new RuntimeException("onSetPasswordFinished() is called back in LockScreenAdapter");

            }

            @Override
            public void onPasswordVerified(boolean isCorrect, int code) {
                if (isCorrect) {
                    UnlockSuspendManager.getInstance().resetAttempts();
                    if (verifyListener != null) {
                        verifyListener.onVerified();
                    }
                    com.jalmelor.lockscreen.lockscreen.LockScreenController.getInstance().setFlag(false);
                    showIntruderAlert();
                    ResultReporter.reportResult(2, "PIN", true);
                    ResultReporter.reportResult(4, "Right", true);
                } else {
                    // Every PIN failure takes the default branch. The code value does not change
                    // the handling.
                    switch (code) {
                        default:
                            if (UnlockSuspendManager.getInstance().registerWrongAttempt()) {
                                UnlockSuspendManager.getInstance().setListener(new UnlockSuspendManager.UnlockSuspendListener() {
                                    @Override
                                    public void onSuspendExpired() {
                                        noticeText.setText(R.string.unlock_notice_input_pin);
                                        pinView.setInputEnabled(true);
                                        UnlockSuspendManager.getInstance().setListener(null);
                                    }
                                });
                                noticeText.setText(R.string.unlock_notice_too_many_time_pin);
                                pinView.setInputEnabled(false);
                                ResultReporter.reportResult(5, "", true);
                            } else {
                                noticeText.setText(R.string.unlock_notice_wrong_pin);
                                ResultReporter.reportResult(4, "Wrong", true);
                            }
                            takeIntruderSelfie();
                            break;
                    }
                }
            }

        });

        // Applies a listener that was set before the views existed.
        if (viewPagerListener != null) {
            patternView.setViewPagerRequestDisallowInterceptTouchEventListener(viewPagerListener);
        }

        // Called again on attach because password settings may change while the view is detached.
        refreshState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing until inflation has found both input views. Type 0 shows the pattern view; any
     * other type shows the PIN view. Any open menu is closed either way.
     */
    public void refreshState() {
        if (patternView != null && pinView != null) {
            int type = LockScreenSettings.getPasswordType();
            // The same stored password is given to whichever view is shown, pattern or PIN.
            final String passwordToVerify = LockScreenSettings.getGesturePassword();
            if (!LockScreenSettings.isPasswordEnabled()) {
                pinView.setVisibility(View.GONE);
                patternView.setVisibility(View.GONE);
                noticeText.setVisibility(View.GONE);
                // INVISIBLE rather than GONE, so the frame keeps its layout space while no
                // password is set.
                setVisibility(INVISIBLE);
            } else {
                setVisibility(VISIBLE);
                noticeText.setVisibility(VISIBLE);
                refreshNotice();
                if (type == 0) {
                    pinView.setVisibility(View.GONE);
                    patternView.setVisibility(VISIBLE);
                    patternView.setPasswordToVerify(passwordToVerify);
                } else {
                    patternView.setVisibility(View.GONE);
                    pinView.setVisibility(VISIBLE);
                    pinView.setPasswordToVerify(passwordToVerify);
                    // Clears partly typed digits each time the state is refreshed.
                    pinView.clearInput();
                }
            }
        }

        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Requires onFinishInflate to have run, since noticeText is dereferenced without a check.
     */
    public void refreshNotice() {
        if (LockScreenSettings.getPasswordType() == 0) {
            noticeText.setText(R.string.unlock_notice_draw_pattern);
        } else {
            noticeText.setText(R.string.unlock_notice_input_pin);
        }
    }

    private void showMenu() {
        ResultReporter.reportResult(22, "", true);
        // Closes an earlier popup so that only one menu is shown at a time.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        final View popupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_menu_pop, null);
        popupMenu = new SafePopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupMenu.setOutsideTouchable(true);
        popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupMenu.setFocusable(true);
        popupMenu.setAnimationStyle(R.style.PopupAnimation);

        // The toggle writes the setting directly. The value read here only seeds the initial
        // checked state.
        final boolean isVibrateOn = LockScreenSettings.isVibrateEnabled();
        ToggleButton vibrateToggleButton = (ToggleButton) popupView.findViewById(R.id.toggle_button_vibrate_input);
        vibrateToggleButton.setChecked(isVibrateOn);
        vibrateToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockScreenSettings.setVibrateEnabled(isChecked);
                if (isChecked) {
                    ResultReporter.reportResult(23, "On", true);
                } else {
                    ResultReporter.reportResult(23, "Off", true);
                }
            }
        });

        final boolean isPatternVisible = LockScreenSettings.isPatternVisible();
        ToggleButton patternVisibleToggleButton = (ToggleButton) popupView.findViewById(R.id.toggle_button_invisible_pattern);
        patternVisibleToggleButton.setChecked(isPatternVisible);
        patternVisibleToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockScreenSettings.setPatternVisible(isChecked);
                if (isChecked) {
                    ResultReporter.reportResult(24, "On", true);
                } else {
                    ResultReporter.reportResult(24, "Off", true);
                }
            }
        });

        // That row is hidden only when a password is enabled and the type is not 0.
        if (LockScreenSettings.isPasswordEnabled() && LockScreenSettings.getPasswordType() != 0) {
            popupView.findViewById(R.id.ll_tool_bt02).setVisibility(View.GONE);
        }
        // Anchored to the top right corner, 73 dp down.
        popupMenu.showAtLocation(this, Gravity.RIGHT | Gravity.TOP, 0, DisplayUtils.dpToPx(getContext(), 73.0F));
    }

    /**
     * When intruder selfie is on and the wrong tries reach the set count, a small front-camera
     * view takes one photo; the view is removed once the photo is saved or has failed.
     */
    private void takeIntruderSelfie() {
        if (!LockScreenSettings.isIntruderSelfieEnabled() || !LockScreenSettings.isPasswordEnabled()
                || UnlockSuspendManager.getInstance().getFailedAttempts() != LockScreenSettings.getIntruderSelfieTimes()) {
            return;
        }
        final SnapSurfaceView snapView = new SnapSurfaceView(getContext());
        snapView.setOnPhotoTakenListener(new SnapSurfaceView.PhotoTakenListener() {
            @Override
            public void onCaptureFailed() {
                removeView(snapView);
            }

            @Override
            public void onPhotoSaved(String path) {
                IntruderSelfieManager.getInstance().setLastPath(path);
                removeView(snapView);
            }
        });
        int size = DisplayUtils.dpToPx(getContext(), 1);
        addView(snapView, new LayoutParams(size, size));
    }

    /**
     * After the owner's unlock, opens the photo of the last intruder, if one was taken, in the
     * viewer's alert mode.
     */
    private void showIntruderAlert() {
        String path = IntruderSelfieManager.getInstance().getLastPath();
        if (path != null) {
            Intent intent = new Intent(getContext(), IntruderAlbumViewActivity.class);
            intent.putExtra("show_rate", true);
            intent.putExtra("URL", path);
            AppUtils.startActivitySafely(getContext(), intent);
        }
    }

    public void fadeInMenuButton() {
        if (menuButton != null) {
            // Animates from the current alpha, so a partial fade continues without jumping.
            ObjectAnimator firstAnim = ObjectAnimator.ofFloat(menuButton, "alpha", menuButton.getAlpha(), 1f);
            firstAnim.setDuration(500);
            firstAnim.start();
        }
    }

    public void hideMenuButton() {
        if (menuButton != null) {
            // Only a fully opaque button is hidden. One that is mid-fade keeps its current alpha.
            if (menuButton.getAlpha() == 1f) {
                menuButton.setAlpha(0f);
            }
        }
    }
}
