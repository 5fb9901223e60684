package com.jalmelor.lockscreen.lockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.lockscreen.charging.BatteryIndicator;
import com.jalmelor.lockscreen.util.AppUtils;
import com.tormerio.commons.notificationcenter.NotificationCenter;
import com.tormerio.commons.notificationcenter.NotificationObserver;
import com.tormerio.commons.utils.EventBundle;
import com.screen.lock.theme.wallpaper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Lock screen status bar showing time, battery, Wi-Fi, mobile signal and data type, airplane and
 * sound state, updated from receivers, SystemSettingManager and screen on/off events.
 */
public class StatusBar extends RelativeLayout implements SystemSettingManager.StateListener, NotificationObserver {

	private TextView timeView;
	private TextView batteryText;
	private ImageView wifiIcon;
	private TextView mobileDataText;
	private ImageView mobileSignalIcon;
	private ImageView airplaneIcon;
	private ImageView soundIcon;
	private ImageView chargingIcon;
	private BatteryIndicator batteryIndicator;

	/**
	 * Set by updateWifi; scan results only show the Wi-Fi icon while this is true.
	 */
	boolean wifiIconVisible = false;
	private int[] wifiStrengthIcons = new int[] {
			R.drawable.status_wifi_strength_1,
			R.drawable.status_wifi_strength_2,
			R.drawable.status_wifi_strength_3 };
	/**
	 * Index 0 means no usable signal; indices 1 to 4 rise with strength.
	 */
	private int[] signalStrengthIcons = new int[] {
			R.drawable.status_signal_disable,
			R.drawable.status_signal_strength_1,
			R.drawable.status_signal_strength_2,
			R.drawable.status_signal_strength_3,
			R.drawable.status_signal_strength_4};

	protected Handler handler = new Handler(Looper.getMainLooper());

	private boolean receiverRegistered = false;
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			updateTime();
		}
	};

	private ContentObserver settingsObserver = new ContentObserver(handler) {

		@Override
		public void onChange(boolean selfChange) {

			updateTime();
		}
	};

	private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Scan results are read only when both Wi-Fi permissions are granted.
			if (AppUtils.hasPermission(android.Manifest.permission.ACCESS_WIFI_STATE) &&
					AppUtils.hasPermission(android.Manifest.permission.CHANGE_WIFI_STATE)) {



				final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				List<ScanResult> results = wifiManager.getScanResults();
				if (results == null) {
					return;
				}

				boolean isConnected = false;
				for (int i = 0; i < results.size(); ++i) {
					ScanResult result = results.get(i);
					if (wifiManager.getConnectionInfo() != null && result != null &&
							result.BSSID != null && result.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
						// Level is bucketed into 3 steps and clamped to 0..2 so it always indexes
						// wifiStrengthIcons.
						int strength = WifiManager.calculateSignalLevel(result.level, 3);
						if (strength < 0) {
							strength = 0;
						} else if (strength > 2) {
							strength = 2;
						}
						isConnected = true;
						if (wifiIconVisible) {
							wifiIcon.setVisibility(View.VISIBLE);
							wifiIcon.setImageResource(wifiStrengthIcons[strength]);
						}
					}
				}
				// Hides the icon when no scan result matches the connected BSSID.
				if (!isConnected) {
					wifiIcon.setVisibility(View.GONE);
				}

				// Keep rescanning while the lock screen is shown
				if (LockScreenManager.getInstance().isActive()) {
					// Each result schedules the next scan 5 s later, so scanning repeats only
					// while the lock screen is active.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							startWifiScan(wifiManager);
						}
					}, 5000);
				}
			}
		}
	};

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			int asu = signalStrength.getGsmSignalStrength();
			// ASU 99 means unknown in GSM; values up to 2 also show the disabled icon. 12 and up
			// shows 4 bars, 8 to 11 shows 3, 5 to 7 shows 2, 3 and 4 show 1.
			if (asu <= 2 || asu == 99)
				mobileSignalIcon
						.setImageResource(signalStrengthIcons[0]);
			else if (asu >= 12)
				mobileSignalIcon
						.setImageResource(signalStrengthIcons[4]);
			else if (asu >= 8)
				mobileSignalIcon
						.setImageResource(signalStrengthIcons[3]);
			else if (asu >= 5)
				mobileSignalIcon
						.setImageResource(signalStrengthIcons[2]);
			else
				mobileSignalIcon
						.setImageResource(signalStrengthIcons[1]);
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {

			// Maps the network type to a generation label; any type not listed shows "Unk".
			switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					mobileDataText.setText("2G");
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					mobileDataText.setText("3G");
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					mobileDataText.setText("4G");
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					mobileDataText.setText("Unk");
					break;
			}
		}
	};

	public StatusBar(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		timeView = (TextView) findViewById(R.id.tv_time);
		batteryText = (TextView) findViewById(R.id.tv_battery);
		wifiIcon = (ImageView) findViewById(R.id.iv_wifi);
		mobileDataText = (TextView) findViewById(R.id.tv_mobile_data);
		mobileSignalIcon = (ImageView) findViewById(R.id.iv_mobile_strength);
		airplaneIcon = (ImageView) findViewById(R.id.iv_airplane);
		soundIcon = (ImageView) findViewById(R.id.iv_sound);
		chargingIcon = (ImageView) findViewById(R.id.iv_battery_charging);
		batteryIndicator = (BatteryIndicator) findViewById(R.id.battery_indicator);

		// Receivers and listeners are registered once the child views exist, since their callbacks
		// write into them.
		registerTimeReceiver();
		registerWifiReceiver();
		listenPhoneState();
		SystemSettingManager.getInstance().enableSysState(SystemSettingManager.SysStateType.BATTERY);
		SystemSettingManager.getInstance().enableSysState(SystemSettingManager.SysStateType.AIRPLANE_MODE);
		SystemSettingManager.getInstance().enableSysState(SystemSettingManager.SysStateType.SOUND_PROFILE);
		SystemSettingManager.getInstance().enableSysState(SystemSettingManager.SysStateType.WIFI);
		SystemSettingManager.getInstance().enableSysState(SystemSettingManager.SysStateType.MOBILE_DATA);
		SystemSettingManager.getInstance().addStateListener(this);

		refreshAll();
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
		NotificationCenter.addObserver("ACTION_SCREEN_ON", this);
		NotificationCenter.addObserver("ACTION_SCREEN_OFF", this);
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		NotificationCenter.removeObserver(this);
	}

	private void refreshAll() {

		updateTime();
		updateAirplaneMode();
		updateSoundMode();
		updateWifi();
		updateBattery();
	}

	private void registerTimeReceiver() {

		// The flag stops the time receiver and settings observer from being registered twice.
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
			intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

			this.getContext().registerReceiver(timeReceiver, intentFilter);
			// Observing all system settings also catches a change to the 12/24-hour preference.
			this.getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

			receiverRegistered = true;
		}
	}

	private void updateTime() {

		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		if (DateFormat.is24HourFormat(getContext())) {
			dateFormat.applyPattern("HH:mm");
		} else {
			// The 12-hour pattern has no AM/PM marker.
			dateFormat.applyPattern("hh:mm");
		}
		timeView.setText(dateFormat.format(calendar.getTime()));
	}

	private void updateAirplaneMode() {

		if (SystemSettingManager.getInstance().isAirplaneModeOn()) {
			airplaneIcon.setVisibility(View.VISIBLE);
			mobileSignalIcon.setVisibility(View.GONE);
			mobileDataText.setVisibility(View.GONE);
			// Both branches refresh Wi-Fi, which also refreshes mobile data visibility.
			updateWifi();
		} else {
			airplaneIcon.setVisibility(View.GONE);
			mobileSignalIcon.setVisibility(View.VISIBLE);
			updateWifi();
		}
	}

	private void updateSoundMode() {

		if (!SystemSettingManager.getInstance().isRingerNormal()) {
			soundIcon.setVisibility(View.VISIBLE);
		} else {
			soundIcon.setVisibility(View.GONE);
		}
	}

	private void updateWifi() {

		if (SystemSettingManager.getInstance().isAirplaneModeOn()) {
			wifiIconVisible = false;
			wifiIcon.setVisibility(View.GONE);
		} else {
			int wifiState = SystemSettingManager.getInstance().getWifiState();
			// State 0 allows the icon, leaving the final visibility to the next scan result;
			// states 1 and 3 leave the current visibility unchanged.
			if (wifiState == 0) {
				wifiIconVisible = true;
			} else if (wifiState != 1 && wifiState != 3) {
				wifiIconVisible = false;
				wifiIcon.setVisibility(View.GONE);
			}
		}

		updateMobileData();
	}

	private void updateBattery() {
		int percentage = (int) SystemSettingManager.getInstance().getBatteryLevel();
		batteryIndicator.setPercentage(percentage);
		final String msg;
		// 100 is shown without a percent sign; values below 10 are padded with two spaces, e.g. 7
		// becomes "  7% ".
		if (percentage == 100) {
			msg = "100";
		} else if (percentage < 10) {
			msg = "  " + percentage + "% ";
		} else {
			msg = percentage + "% ";
		}
		batteryText.setText(msg);

		if (SystemSettingManager.getInstance().isCharging()) {
			chargingIcon.setVisibility(View.VISIBLE);
		} else {
			chargingIcon.setVisibility(View.GONE);
		}
	}

	private void updateMobileData() {

		// The data label is shown only when airplane mode is off, mobile data is on and Wi-Fi is
		// disabled.
		if (!SystemSettingManager.getInstance().isAirplaneModeOn() && SystemSettingManager.getInstance().isMobileDataOn() &&
				!SystemSettingManager.getInstance().isWifiEnabled()) {
			mobileDataText.setVisibility(View.VISIBLE);
		} else {
			mobileDataText.setVisibility(View.GONE);
		}
	}

	private void registerWifiReceiver() {
		WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		// An initial scan is requested so the receiver gets results without waiting for the
		// system.
		startWifiScan(wifiManager);

		this.getContext().registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	private void startWifiScan(WifiManager wifiManager) {
		if (wifiManager != null) {
			try {
				wifiManager.startScan();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void listenPhoneState() {

		TelephonyManager telephonyManager = (TelephonyManager) this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
	}

	private void stopListeningPhoneState() {

		TelephonyManager telephonyManager = (TelephonyManager) this.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onStateChanged(SystemSettingManager.SysStateType sysState, int data) {

		switch (sysState) {
			case AIRPLANE_MODE:
				updateAirplaneMode();
				break;
			case SOUND_PROFILE:
				updateSoundMode();
				break;
			case WIFI:
				updateWifi();
				break;
			case BATTERY:
				updateBattery();
				break;
			case MOBILE_DATA:
				updateMobileData();
				break;
			default:
				break;
		}
	}

	/**
	 * Consumes every touch so nothing reaches the children or passes through the bar.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return true;
	}

	@Override
	public void onReceive(String name, EventBundle bundle) {

		switch (name) {
			// Screen on restarts scanning and signal listening; screen off stops phone state
			// updates to save work while the screen is dark.
			case "ACTION_SCREEN_ON":
				WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
				startWifiScan(wifiManager);
				listenPhoneState();
				break;
			case "ACTION_SCREEN_OFF":
				stopListeningPhoneState();
				break;
			default:
				break;
		}
	}
}
