/*
 * Lets the user set a new lock-screen PIN, confirm it, or first check the stored one. onCreate
 * picks the mode from the intent extras and the stored password: it checks the stored PIN when
 * request_verify is set and one exists, and otherwise asks for a new PIN. PasswordResultListener
 * drives everything after that. A first entry is held in password and handed back to LockPinView
 * as the value to match. A matched second entry then either saves the PIN as type 1 or, after a
 * check, moves on according to setPasswdType. The fields password, requestVerify and
 * isSettingNewPassword carry this state between callbacks.
 */
package com.jalmelor.lockscreen.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.jalmelor.lockscreen.view.LockPinView;
import com.jalmelor.lockscreen.view.ThemeAppliedToast;
import com.screen.lock.theme.wallpaper.R;

public class SettingPinActivity extends android.support.v7.app.AppCompatActivity{
	private LockPinView pinView;
	private TextView noticeText;
	private String password;
	/**
	 * True while the user is choosing a fresh PIN, false while the stored one is being checked.
	 */
	private boolean isSettingNewPassword;
	/**
	 * Whether the next match is a check of the stored PIN; cleared when the flow switches over to
	 * entering a new PIN.
	 */
	private boolean requestVerify;
	/**
	 * After a passed check, 0 opens the gesture screen, 1 restarts entry of a new PIN, and any
	 * other value (default 2) stores type 2 and closes.
	 */
	private int passwordType;
	private String fromSource;
	private TextView resetButton;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pin_set);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		pinView = (LockPinView) findViewById(R.id.lock_pin_view);
		pinView.setResultListener(new PasswordResultListener());
		noticeText = (TextView) findViewById(R.id.notice);
		noticeText.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
		resetButton = (TextView) findViewById(R.id.reset_password);
		resetButton.setTypeface(AppUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dropping the first entry and the value to match makes the next entry count as a
				// first entry again.
				password = null;
				pinView.clearInput();
				pinView.setPasswordToVerify(password);
				noticeText.setText(R.string.set_pin_passwd_please);
				resetButton.setVisibility(View.INVISIBLE);
				EventRecorder.recordEvent("Password_Reset", null, null);
				ItemFactory.createItemWithKey(276, "");
			}
		});
		Intent intent=getIntent();
		requestVerify = intent.getBooleanExtra("request_verify", false);
		passwordType=intent.getIntExtra("setPasswdType", 2);
		fromSource=intent.getStringExtra("from");
		// The stored secret is read through getGesturePassword; it is the same value written below
		// when a new PIN is confirmed.
		password =LockScreenSettings.getGesturePassword();
		if (requestVerify && !TextUtils.isEmpty(password)) {
			noticeText.setText(R.string.change_pin_passwd_info);
			pinView.setPasswordToVerify(password);
			isSettingNewPassword = false;
		} else {
			noticeText.setText(R.string.set_pin_passwd_please);
			isSettingNewPassword = true;
			// With no stored password there is nothing to check, so the flow falls back to new-PIN
			// entry even if request_verify was set.
			requestVerify = false;
		}
    }

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		noticeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				View contentView=findViewById(R.id.content);
				int screenHeight=getResources().getDisplayMetrics().heightPixels;
				//最外层布局高度
				int contentHeight=contentView.getHeight();
				// A quarter of the space the content leaves free becomes its bottom margin, which
				// lifts it above centre: a 1920 px screen with 1200 px of content gives (1920 -
				// 1200) * 0.25 = 180 px.
				int bottomMargin=(int) ((screenHeight-contentHeight)*0.25);
				RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) contentView.getLayoutParams();
				lp.bottomMargin=bottomMargin;
				contentView.setLayoutParams(lp);
				// Removing the listener makes the margin be set once; kept, it would recompute
				// after every layout pass, including the pass this margin change causes.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					noticeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					//这一方法已被废弃
					noticeText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	@Override
    protected void onStop()
    {
    	super.onStop();
    	// Leaving the screen closes it, so a check in progress cannot be resumed later.
    	finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		else return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any menu item, home-up included, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Back, menu and success paths all close through here, so each one uses the same slide
		// animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private class PasswordResultListener implements PasswordListener {

		@Override
		public void onPasswordEntered(String pwd) {		//设置密码流程中，设置密码完成
			com.tormerio.commons.utils.Logger.debug("onSetPasswordFinished");
			// An empty entry is only logged; the screen keeps waiting for a first entry.
			if (TextUtils.isEmpty(pwd)) {
				EventRecorder.recordEvent("Password_First_Drawn", "Result", "Fail");
				ItemFactory.createItemWithKey(211, "Fail");
			} else {
				password = pwd;
				// From here on LockPinView matches entries against this value and reports the
				// result through onPasswordVerified.
				pinView.setPasswordToVerify(password);
				noticeText.setText(R.string.set_pin_passwd_verify);
				resetButton.setVisibility(View.VISIBLE);
				EventRecorder.recordEvent("Password_First_Drawn", "Result", "Success");
				ItemFactory.createItemWithKey(211, "Success");
			}
		}

		@Override
		public void onPasswordVerified(boolean isMatched, int matchedCount) {
			if (isMatched) {	
				if (requestVerify) {
					if(passwordType == 0){
						Intent intent = new Intent(SettingPinActivity.this, SettingGestureActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("from", fromSource);
						AppUtils.startActivitySafely(SettingPinActivity.this, intent);
						SettingPinActivity.this.finish();
					}else if(1 == passwordType){
						// Clearing password makes the next entry land in onPasswordEntered, so the
						// same screen now collects a new PIN.
						requestVerify = false;
						password =null;
						isSettingNewPassword = true;
						pinView.setPasswordToVerify(password);
						noticeText.setText(R.string.set_pin_passwd_please);
					}else {
						LockScreenSettings.setPasswordType(2);
						finish();
					}
					EventRecorder.recordEvent("Password_ConfirmPassword_Drawn", "Result", "Success");
					ItemFactory.createItemWithKey(213, "Success");
				}else {
					if (isSettingNewPassword) {
						// Only this branch stores the new PIN and sets the password type to 1.
						LockScreenSettings.setGesturePassword(password);
						LockScreenSettings.setPasswordType(1);
						noticeText.setText(R.string.set_pin_passwd_success);
						ThemeAppliedToast.makeToast(SettingPinActivity.this, SettingPinActivity.this.getString(R.string.set_pin_passwd_success)).show();
						String type="PIN;From:"+fromSource;
						EventRecorder.recordEvent("Password_Type", "Result", type);
						ItemFactory.createItemWithKey(220, type);
						EventRecorder.recordEvent("Password_Confirm_Drawn", "Result", "Success");
						ItemFactory.createItemWithKey(212, "Success");
					} else {
						//把之前设置的密码清掉
						LockScreenSettings.setGesturePassword("");		
						EventRecorder.recordEvent("Password_ConfirmPassword_Drawn", "Result", "Success");
						ItemFactory.createItemWithKey(213, "Success");
					}
					finish();
				}
			} else {
				// On a mismatch the same value is set again, so the user can retry without
				// starting over.
				pinView.setPasswordToVerify(password);
				noticeText.setText(R.string.set_pin_passwd_failed);
				if (requestVerify) {
					EventRecorder.recordEvent("Password_ConfirmPassword_Drawn", "Result",
							"Fail");
					ItemFactory.createItemWithKey(213, "Fail");
				} else if (isSettingNewPassword) {
					EventRecorder.recordEvent("Password_Confirm_Drawn", "Result",
							"Fail");
					ItemFactory.createItemWithKey(212, "Fail");
				} else{
					EventRecorder.recordEvent("Password_ConfirmPassword_Drawn", "Result", "Fail");
					ItemFactory.createItemWithKey(213, "Fail");
				}
			}
		}

	}
}
