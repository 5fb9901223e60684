/*
 * Reads and toggles device settings (Wi-Fi, Bluetooth, mobile data, airplane mode, GPS,
 * auto-rotate, auto-sync, ringer, vibrate and brightness) and reports their changes to registered
 * StateListeners. It also holds screen wake locks and cached battery state. enableSysState hooks a
 * broadcast receiver or a settings content observer for one setting, and each callback rereads the
 * value through getSysState or maps it from the broadcast, then passes it to notifyStateListeners.
 * Most on/off codes use 0 for on and 1 for off, except SOUND_PROFILE and VIBRATE, and Wi-Fi and
 * Bluetooth use a four-step 0–3 code. init must run before getInstance returns anything but null,
 * and the Handler and the observers run on the looper of the thread that builds the instance.
 */
package com.jalmelor.lockscreen;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemSettingManager {
    private static final int MSG_MOBILE_DATA_CHANGED = 1000;

    /**
     * Set by the first init call only; later calls keep the existing instance.
     */
    private static SystemSettingManager sInstance;

    private Context mContext;

    // Retries until the mobile data state reflects the last toggle, then notifies listeners
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_MOBILE_DATA_CHANGED) {
                // arg1 carries the state before the toggle (1 means data was on), so arg1 == 0
                // means the toggle should have turned data on.
                final boolean mobileEnabledFlag = msg.arg1 == 0;
                final boolean mobileDataEnabled = isMobileDataEnabled(mContext);
                // Listeners hear about the change only once the live state matches the expected
                // one.
                if (mobileEnabledFlag == mobileDataEnabled) {
                    notifyStateListeners(SysStateType.MOBILE_DATA, getSysState(SysStateType.MOBILE_DATA));
                } else {
                    // arg2 counts retries: the first check runs 100 ms after toggleMobileData,
                    // then at most 20 more follow one second apart, about 20 s in all, after which
                    // the chain ends without notifying anyone.
                    if (msg.arg2 < 20) {
                        // ++msg.arg2 bumps the count carried into the new message, while arg1
                        // passes through unchanged.
                        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_MOBILE_DATA_CHANGED, msg.arg1, ++msg.arg2), 1000);
                    }
                }
            }
        }
    };

    private SystemSettingManager(final Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; a later call with a
     * different context has no effect.
     */
    public static synchronized void init(final Context context) {
        if (sInstance == null) {
            sInstance = new SystemSettingManager(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static synchronized SystemSettingManager getInstance() {
        return sInstance;
    }

    /**
     * Duplicates are allowed and each copy is notified; a null entry is accepted and skipped by
     * notifyStateListeners.
     */
    public void addStateListener(StateListener listener) {
        mStateListeners.add(listener);
    }

    /**
     * Replaces any previous listener; setBrightness calls it without a null check, so it must be
     * set before setBrightness is used.
     */
    public void setBrightnessListener(BrightnessListener listener) {
        mBrightnessListener = listener;
    }

    /**
     * Starts watching one setting by registering its receiver or observer (for BATTERY it also
     * reads the sticky battery intent). VIBRATE and LOCK_SCREEN do nothing here, and vibrate
     * changes arrive through the SOUND_PROFILE receiver instead.
     */
    public void enableSysState(SysStateType sysState) {
        setSysStateEnabled(sysState, true);
    }

    /**
     * Returns a per-type code: 0 for on and 1 for off for airplane mode, auto-rotate, auto-sync,
     * mobile data and GPS; 1 for on for SOUND_PROFILE (ringer normal) and VIBRATE; the 0–3 code
     * for Wi-Fi and Bluetooth; the stored level for BRIGHTNESS; and 0 for BATTERY and LOCK_SCREEN.
     */
    public int getSysState(SysStateType sysState) {
        int result;

        switch (sysState) {
            case WIFI:
                result = getWifiState();
                break;
            case AIRPLANE_MODE:
                result = isAirplaneModeOn() ? 0 : 1;
                break;
            case AUTO_ROTATE:
                result = isAutoRotateOn() ? 0 : 1;
                break;
            case AUTO_SYNC:
                result = isAutoSyncOn() ? 0 : 1;
                break;
            case BLUETOOTH:
                result = getBluetoothState();
                break;
            case SOUND_PROFILE:
                result = isRingerNormal() ? 1 : 0;
                break;
            case MOBILE_DATA:
                result = isMobileDataOn() ? 0 : 1;
                break;
            case GPS:
                result = isGpsEnabled() ? 0 : 1;
                break;
            case BRIGHTNESS:
                result = getBrightness();
                break;
            case VIBRATE:
                result = isVibrateOn() ? 1 : 0;
                break;
            default:
                result = 0;
                break;
        }

        Logger.info("getSysState " + sysState + " == " + result);
        return result;
    }

    /**
     * Any exception, including the NullPointerException from a null manager, becomes
     * WIFI_STATE_UNKNOWN, which mapWifiState reports as 2 (off).
     */
    public int getWifiState() {
        int wifiState;
        WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        try {
            wifiState = manager.getWifiState();
        } catch (Exception e) {
            e.printStackTrace();
            wifiState = WifiManager.WIFI_STATE_UNKNOWN;
        }
        return mapWifiState(wifiState);
    }

    /**
     * true registers the matching receiver or observer and false unregisters it; VIBRATE and
     * LOCK_SCREEN fall to the default and do nothing.
     */
    private void setSysStateEnabled(SysStateType sysState, boolean enabled) {
        switch (sysState) {
            case WIFI:
                setWifiEnabled(enabled);
                break;
            case AIRPLANE_MODE:
                setAirplaneModeEnabled(enabled);
                break;
            case AUTO_ROTATE:
                setAutoRotateEnabled(enabled);
                break;
            case AUTO_SYNC:
                setAutoSyncEnabled(enabled);
                break;
            case BLUETOOTH:
                setBluetoothEnabled(enabled);
                break;
            case SOUND_PROFILE:
                setSoundProfileEnabled(enabled);
                break;
            case MOBILE_DATA:
                setMobileDataEnabled(enabled);
                break;
            case GPS:
                setGpsEnabled(enabled);
                break;
            case BRIGHTNESS:
                setBrightnessEnabled(enabled);
                break;
            case BATTERY:
                setBatteryEnabled(enabled);
                break;
            default:
                break;
        }
    }

    /**
     * mHandler appears earlier in the class, so its initializer has already run and this observer
     * gets a non-null Handler; onChange is then delivered on that Handler's looper.
     */
    private ContentObserver mGpsObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            notifyStateListeners(SysStateType.GPS, getSysState(SysStateType.GPS));
        }
    };

    /**
     * Watches the secure LOCATION_PROVIDERS_ALLOWED setting; false means only that exact URI, not
     * its descendants, triggers onChange.
     */
    private void setGpsEnabled(boolean enabled) {
        if (enabled) {
            mContext.getContentResolver().registerContentObserver(Settings.Secure
                            .getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false,
                    mGpsObserver);
        } else {
            mContext.getContentResolver().unregisterContentObserver(mGpsObserver);
        }
    }

    private BroadcastReceiver mSoundProfileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two checks are independent, so one receiver serves both actions and reports each
            // one under its own type.
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = getSysState(SysStateType.SOUND_PROFILE);
                notifyStateListeners(SysStateType.SOUND_PROFILE, state);
            }

            if (AudioManager.VIBRATE_SETTING_CHANGED_ACTION.equals(intent.getAction())) {
                int state = getSysState(SysStateType.VIBRATE);
                notifyStateListeners(SysStateType.VIBRATE, state);
            }
        }
    };

    private void setSoundProfileEnabled(boolean enabled) {
        if (enabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            filter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
            mContext.registerReceiver(mSoundProfileReceiver, filter);
        } else {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so disabling a setting that was never enabled does nothing.
            try {
                mContext.unregisterReceiver(mSoundProfileReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private BroadcastReceiver mMobileDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.ANY_DATA_STATE".equals(intent.getAction())) {
                // A real data-state broadcast supersedes the retry chain started by
                // toggleMobileData, so pending checks are dropped before the fresh state is
                // reported.
                mHandler.removeMessages(MSG_MOBILE_DATA_CHANGED);
                int state = getSysState(SysStateType.MOBILE_DATA);
                notifyStateListeners(SysStateType.MOBILE_DATA, state);
            }
        }
    };

    private void setMobileDataEnabled(boolean enabled) {
        if (enabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.ANY_DATA_STATE");
            mContext.registerReceiver(mMobileDataReceiver, filter);
        } else {
            try {
                mContext.unregisterReceiver(mMobileDataReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private BroadcastReceiver mAirplaneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                // The state comes from the broadcast's "state" extra rather than from rereading
                // the setting; a missing extra counts as off and is reported as 1.
                boolean airPlaneModeOn = intent.getBooleanExtra("state", false);
                notifyStateListeners(SysStateType.AIRPLANE_MODE, airPlaneModeOn ? 0 : 1);
            }
        }
    };

    private void setAirplaneModeEnabled(boolean enabled) {
        if (enabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            mContext.registerReceiver(mAirplaneReceiver, filter);
        } else {
            try {
                mContext.unregisterReceiver(mAirplaneReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private ContentObserver mBrightnessObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            notifyStateListeners(SysStateType.BRIGHTNESS, getSysState(SysStateType.BRIGHTNESS));
        }
    };

    private void setBrightnessEnabled(boolean enabled) {
        if (enabled) {
            ContentResolver resolver = mContext.getContentResolver();
            // Both the level and the auto/manual mode are watched because getBrightness depends on
            // both. One observer serves both URIs, so the single unregister below removes both.
            resolver.registerContentObserver(Settings.System.getUriFor(Settings
                            .System.SCREEN_BRIGHTNESS),
                    false, mBrightnessObserver);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings
                            .System.SCREEN_BRIGHTNESS_MODE),
                    false, mBrightnessObserver);
        } else {
            mContext.getContentResolver().unregisterContentObserver(mBrightnessObserver);
        }
    }

    private BroadcastReceiver mAutoSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(intent.getAction())) {
                int state = getSysState(SysStateType.AUTO_SYNC);
                notifyStateListeners(SysStateType.AUTO_SYNC, state);
            }
        }
    };

    private void setAutoSyncEnabled(boolean enabled) {
        if (enabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
            mContext.registerReceiver(mAutoSyncReceiver, filter);
        } else {
            try {
                mContext.unregisterReceiver(mAutoSyncReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private ContentObserver mAutoRotateObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            notifyStateListeners(SysStateType.AUTO_ROTATE, getSysState(SysStateType.AUTO_ROTATE));
        }
    };

    private void setAutoRotateEnabled(boolean enabled) {
        if (enabled) {
            mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings
                            .System.ACCELEROMETER_ROTATION),
                    false, mAutoRotateObserver);
        } else {
            mContext.getContentResolver().unregisterContentObserver(mAutoRotateObserver);
        }
    }

    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing EXTRA_STATE yields -1, which mapBluetoothState reports as 2 (off).
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                state = mapBluetoothState(state);
                notifyStateListeners(SysStateType.BLUETOOTH, state);
            }
        }
    };

    private void setBluetoothEnabled(boolean enabled) {
        if (enabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(mBluetoothReceiver, filter);
        } else {
            try {
                mContext.unregisterReceiver(mBluetoothReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // As with Bluetooth, a missing extra gives -1 and is reported as 2 (off).
                int wifiState = mapWifiState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
                notifyStateListeners(SysStateType.WIFI, wifiState);
            }
        }
    };

    private void setWifiEnabled(boolean enabled) {
        if (enabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mWifiReceiver, filter);
        } else {
            try {
                mContext.unregisterReceiver(mWifiReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Runs on both enable and disable: registerReceiver with a null receiver only returns the
     * current sticky ACTION_BATTERY_CHANGED intent, which sets mIsCharging before any live
     * broadcast arrives.
     */
    private void setBatteryEnabled(boolean enabled) {
        IntentFilter status = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent currentBatteryStatus = mContext.registerReceiver(null, status);
        // With no sticky intent, the NOT_CHARGING default leaves mIsCharging false, and a missing
        // status extra (-1) also gives false.
        int batteryStatus = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
        if (null != currentBatteryStatus) {
            batteryStatus = currentBatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }
        // FULL counts as charging; e.g. status FULL gives true and DISCHARGING gives false.
        mIsCharging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
        if (enabled) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // The battery intent is sticky, so the new receiver gets the last one straight away
            // and mBatteryLevel is updated right after enabling.
            mContext.registerReceiver(mBatteryLevelReceiver, filter);

            IntentFilter powerFilter = new IntentFilter();
            powerFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            // Plug events flip mIsCharging at once, while level updates come from the receiver
            // above.
            mContext.registerReceiver(mPowerReceiver, powerFilter);
        } else {
            try {
                mContext.unregisterReceiver(mBatteryLevelReceiver);
                mContext.unregisterReceiver(mPowerReceiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Returns false for a null manager or for any exception from the query.
     */
    public boolean isWifiEnabled() {
        boolean enabled = false;
        WifiManager manager = (WifiManager) mContext.getSystemService(Context
                .WIFI_SERVICE);
        if (manager != null) {
            try {
                enabled = manager.isWifiEnabled();
            } catch (Exception e) {
                e.printStackTrace();
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * Inverts the current state; failures are only printed, and listeners hear of the change only
     * if WIFI is being watched.
     */
    public void toggleWifi() {
        WifiManager manager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            try {
                boolean enabled = manager.isWifiEnabled();
                manager.setWifiEnabled(!enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isAutoRotateOn() {
        return 1 == android.provider.Settings.System.getInt(mContext.getContentResolver()
                , android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /**
     * With no adapter it reports 2, the same code as off.
     */
    public int getBluetoothState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == bluetoothAdapter) {
            return 2;
        } else {
            int state = bluetoothAdapter.getState();
            return mapBluetoothState(state);
        }
    }

    /**
     * Transitional states are treated like the state they are heading to: on or turning on is
     * disabled, off or turning off is enabled. Without an adapter it does nothing.
     */
    public void toggleBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null == adapter) {
            return;
        }
        final int state = adapter.getState();
        switch (state) {
            case BluetoothAdapter.STATE_ON:
            case BluetoothAdapter.STATE_TURNING_ON:
                try {
                    adapter.disable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                adapter.enable();
                break;
        }
    }

    /**
     * On only when both background data and master auto-sync are on; either one off gives false,
     * which getSysState reports as 1.
     */
    public boolean isAutoSyncOn() {
        return ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getBackgroundDataSetting() && ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * An absent setting defaults to 0 and therefore reads as off.
     */
    public boolean isAirplaneModeOn() {
        return 1 == android.provider.Settings.System.getInt(mContext.getContentResolver(),
                android.provider.Settings.System.AIRPLANE_MODE_ON, 0);
    }

    public boolean isMobileDataOn() {
        return isMobileDataEnabled(mContext);
    }

    /**
     * On success, arg1 records the state before the toggle (1 if it was on) and arg2 starts the
     * retry count at 0, with the first check 100 ms later. Any earlier chain is removed first, so
     * only one chain runs.
     */
    public void toggleMobileData() {
        final boolean mobileDataEnabled = isMobileDataEnabled(mContext);
        // Success only means the reflective call returned; the handler's retry loop confirms that
        // the state actually changed.
        final boolean success = setMobileDataEnabledFlag(mContext, !mobileDataEnabled);

        if (success) {
            mHandler.removeMessages(MSG_MOBILE_DATA_CHANGED);
            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_MOBILE_DATA_CHANGED, (mobileDataEnabled ? 1 : 0),
                    0), 100);
        }
    }

    public boolean isGpsEnabled() {
        final boolean enabled = Settings.Secure.isLocationProviderEnabled(
                mContext.getContentResolver(), LocationManager.GPS_PROVIDER);
        return enabled;
    }

    public boolean isRingerNormal() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager gives -1, which falls to default and reads as not normal.
        int ringerMode = audioManager != null ? audioManager.getRingerMode() : -1;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                return true;
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
            default:
                return false;
        }
    }

    /**
     * From normal ringer mode it goes to vibrate if vibrate-when-ringing is on and to silent
     * otherwise. From silent or vibrate it returns to normal and carries the vibrate state over;
     * e.g. vibrate mode gives normal with VIBRATE_WHEN_RINGING 1, and silent gives normal with 0.
     */
    public void toggleRingerMode() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context
                .AUDIO_SERVICE);
        if (isRingerNormal()) {
            if (isVibrateOn()) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else {
            // Read before setRingerMode because isVibrateOn depends on the current ringer mode and
            // would answer differently afterwards.
            boolean vibrate = isVibrateOn();
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // keep the previous vibrate choice after switching back to normal mode
            if (vibrate) {
                // On API 23 and up, writing the system setting needs the grant checked by
                // canWriteSettings; the AudioManager call below is tried either way, and a
                // SecurityException from it is ignored.
                if (canWriteSettings()) {
                    Settings.System.putInt(AppContextHolder.getContext().getContentResolver()
                            , Settings.System.VIBRATE_WHEN_RINGING, 1);
                }
                try {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                            AudioManager.VIBRATE_SETTING_ON);
                } catch (SecurityException e) {
                }
            } else {
                if (canWriteSettings()) {
                    try {
                        Settings.System.putInt(AppContextHolder.getContext().getContentResolver
                                (), Settings.System.VIBRATE_WHEN_RINGING, 0);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager
                            .VIBRATE_SETTING_OFF);
                } catch (SecurityException e) {
                }
            }
        }
    }

    /**
     * Vibrate mode means on and silent means off; in normal mode the answer is the
     * VIBRATE_WHEN_RINGING setting, where an absent value counts as 0 (off).
     */
    public boolean isVibrateOn() {
        boolean vibrateOn = false;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context
                .AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            vibrateOn = true;
        } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            vibrateOn = false;
        } else {
            int vibrateWhenRinging = Settings.System.getInt(AppContextHolder.getContext().getContentResolver(), Settings.System
                    .VIBRATE_WHEN_RINGING, 0);
            vibrateOn = (vibrateWhenRinging == 1);
        }
        return vibrateOn;
    }

    /**
     * Four cases: vibrate on with a normal ringer clears VIBRATE_WHEN_RINGING and stays normal;
     * vibrate mode switches to silent; vibrate off with a normal ringer sets VIBRATE_WHEN_RINGING;
     * silent switches to vibrate mode.
     */
    public void toggleVibrate() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (isVibrateOn()) {
            if (isRingerNormal()) {
                if (canWriteSettings()) {
                    try {
                        Settings.System.putInt(AppContextHolder.getContext().getContentResolver()
                                , Settings.System.VIBRATE_WHEN_RINGING, 0);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                            AudioManager.VIBRATE_SETTING_OFF);
                } catch (SecurityException e) {
                }
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else {
            Vibrator vibrator = (Vibrator) AppContextHolder.getContext().getSystemService
                    (Context.VIBRATOR_SERVICE);
            if (null != vibrator) {
                // A 60 ms buzz gives feedback only when vibrate is being turned on.
                vibrator.vibrate(60);
            }

            if (isRingerNormal()) {
                if (canWriteSettings()) {
                    Settings.System.putInt(AppContextHolder.getContext().getContentResolver()
                            , Settings.System.VIBRATE_WHEN_RINGING, 1);
                }
                try {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                            AudioManager.VIBRATE_SETTING_ON);
                } catch (SecurityException e) {
                }
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        }
    }

    /**
     * In automatic mode a fixed 127 is returned instead of the stored level. If the mode setting
     * is absent, the caught exception leaves isAutoBright false and the manual value is read,
     * which is -1 when that is absent too.
     */
    public int getBrightness() {
        boolean isAutoBright = false;
        // system current brightness mode
        try {
            isAutoBright = (Settings.System.getInt(mContext.getContentResolver(), Settings
                    .System.SCREEN_BRIGHTNESS_MODE) == Settings.System
                    .SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isAutoBright ? 127 : Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /**
     * Forces manual mode first so the written level takes effect, then reports brightness/255 to
     * the listener; e.g. 51 gives 0.2. On the main thread the callback runs directly; otherwise it
     * is posted to mHandler and runs on the looper of the thread that built the manager.
     */
    public void setBrightness(final int brightness) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System
                .SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                brightness);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBrightnessListener.onBrightnessChanged(brightness / 255.0F);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBrightnessListener.onBrightnessChanged(brightness / 255.0F);
                }
            });
        }
    }

    /**
     * Cached value set by setBatteryEnabled and the power receiver; it stays false until BATTERY
     * is enabled.
     */
    public boolean isCharging() {
        return mIsCharging;
    }

    /**
     * Rounded whole percent from the last valid battery broadcast, 100 before one arrives.
     */
    public float getBatteryLevel() {
        return mBatteryLevel;
    }

    /**
     * Airplane mode returns false without asking ConnectivityManager. Otherwise
     * getMobileDataEnabled is looked up by name and called through reflection, and any failure
     * (missing method, denied access, null manager) gives false.
     */
    private boolean isMobileDataEnabled(final Context context) {
        final boolean isAirplaneModeOn = isAirplaneModeOn();
        if (isAirplaneModeOn) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        final Class<? extends ConnectivityManager> connectivityManagerClz = cm.getClass();
        final boolean isMobileDataEnabled;
        try {
            final Method getMobileDataEnabled = connectivityManagerClz.getMethod
                    ("getMobileDataEnabled");
            isMobileDataEnabled = (Boolean) getMobileDataEnabled.invoke(cm);
            return isMobileDataEnabled;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when the reflective call returns normally. The four caught reflection
     * exceptions give false, while other runtime exceptions, such as a NullPointerException from a
     * null manager, propagate to the caller.
     */
    private static boolean setMobileDataEnabledFlag(final Context context, final boolean enabled) {
        boolean result = false;
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            final Class<? extends ConnectivityManager> connectivityManagerClz = cm.getClass();
            final Method setMobileDataEnabled = connectivityManagerClz.getMethod
                    ("setMobileDataEnabled", boolean.class);
            setMobileDataEnabled.invoke(cm, enabled);
            result = true;
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Iterates a snapshot of the CopyOnWriteArrayList, so a listener added during a callback is
     * not called this round and no ConcurrentModificationException occurs. Callbacks run on
     * whichever thread delivered the event.
     */
    private void notifyStateListeners(SysStateType sysState, int newState) {
        for (StateListener listener : mStateListeners) {
            if (null != listener) {
                listener.onStateChanged(sysState, newState);
            }
        }
    }

    /**
     * The lock is built once and kept after release, so later calls reuse it; FULL_WAKE_LOCK with
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when it is acquired.
     */
    public void acquireWakeLock(long milltime) {
        Logger.info("SystemSettingMgr", "acquireWakeLock(), milltime = " + milltime);

        PowerManager pm = (PowerManager) mContext.getSystemService(Context
                .POWER_SERVICE);
        if (mScreenWakeLock == null) {
            mScreenWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SystemSettingMgr");
        }
        // The lock is acquired only when the screen is off and the lock is not already held. A
        // milltime of 0 or less holds it until releaseScreenWakeLock releases it.
        if (!pm.isScreenOn() && mScreenWakeLock != null && !mScreenWakeLock.isHeld()) {
            if (milltime > 0) {
                // A timed acquire ends by itself; e.g. 5000 keeps the screen on for five seconds
                // unless releaseScreenWakeLock comes first.
                mScreenWakeLock.acquire(milltime);
            } else {
                mScreenWakeLock.acquire();
            }

        }
    }


    /**
     * Like acquireWakeLock but always untimed; releaseScreenWakeLock drops this lock and nulls the
     * field, so the next call builds a new one.
     */
    public void acquireScreenWakeLock() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (mDimWakeLock == null) {
            mDimWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SystemSettingMgr");
        }
        if (!pm.isScreenOn() && mDimWakeLock != null && !mDimWakeLock.isHeld()) {
            mDimWakeLock.acquire();
        }
    }

    /**
     * Releases whichever locks are held and discards only mDimWakeLock, keeping mScreenWakeLock
     * for reuse. Locks that are not held are left alone, so a second call does nothing.
     */
    public void releaseScreenWakeLock() {

        Logger.info("SystemSettingMgr"," ---------------------------------取消点亮");
        if (mDimWakeLock != null && mDimWakeLock.isHeld()) {
            mDimWakeLock.release();
            mDimWakeLock = null;
        }
        if (mScreenWakeLock != null && mScreenWakeLock.isHeld()) {
            mScreenWakeLock.release();
        }
    }

    @TargetApi(23)
    private boolean canWriteSettings() {
        // Below API 23 there is no runtime grant to check, so it returns true; from 23 on, the
        // answer is Settings.System.canWrite.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (Settings.System.canWrite(AppContextHolder.getContext())) {
                return true;
            } else {
                return false;
            }
        }
    }

    // 0 = on, 1 = turning on, 2 = off, 3 = turning off
    private int mapWifiState(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
                return 3;
            case WifiManager.WIFI_STATE_ENABLING:
                return 1;
            case WifiManager.WIFI_STATE_ENABLED:
                return 0;
            // WIFI_STATE_DISABLED, WIFI_STATE_UNKNOWN and the -1 used for a missing extra all
            // become 2.
            default:
                return 2;
        }
    }

    // 0 = on, 1 = turning on, 2 = off, 3 = turning off
    private int mapBluetoothState(int bluetoothState) {
        switch (bluetoothState) {
            case BluetoothAdapter.STATE_TURNING_ON:
                return 1;
            case BluetoothAdapter.STATE_ON:
                return 0;
            case BluetoothAdapter.STATE_TURNING_OFF:
                return 3;
            // STATE_OFF, the -1 from a missing extra and any other value all become 2.
            default:
                return 2;
        }
    }

    public enum SysStateType {
        AIRPLANE_MODE, BLUETOOTH, BRIGHTNESS, GPS, LOCK_SCREEN, MOBILE_DATA, AUTO_ROTATE,
        SOUND_PROFILE, AUTO_SYNC, WIFI, BATTERY, VIBRATE;

        /**
         * Maps each constant's name() to the constant, e.g. "WIFI" to WIFI; the static block runs
         * after all constants exist, so values() is complete.
         */
        private static final HashMap<String, SysStateType> byName;

        static {
            byName = new HashMap<>();
            final SysStateType[] allTypes = values();
            for (SysStateType sysStateType : allTypes) {
                byName.put(sysStateType.name(), sysStateType);
            }
        }
    }

    /**
     * newState uses getSysState's per-type code, except BATTERY, which always sends 0; the
     * listener then reads isCharging and getBatteryLevel.
     */
    public interface StateListener {
        void onStateChanged(SysStateType sysState, int newState);
    }

    /**
     * progress is the brightness passed to setBrightness divided by 255.
     */
    public interface BrightnessListener {
        void onBrightnessChanged(float progress);
    }

    private int mBatteryLevel = 100;
    private boolean mIsCharging;
    private BrightnessListener mBrightnessListener;

    /**
     * Copy-on-write, so listeners can be added from any thread while a notification loop is
     * running.
     */
    private CopyOnWriteArrayList<StateListener> mStateListeners = new CopyOnWriteArrayList<>();

    /**
     * mScreenWakeLock serves acquireWakeLock and mDimWakeLock serves acquireScreenWakeLock; both
     * are built with the same flags and tag.
     */
    private PowerManager.WakeLock mScreenWakeLock;
    private PowerManager.WakeLock mDimWakeLock;

    private BroadcastReceiver mBatteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Guards against missing extras (-1) and division by zero. For example, level 45
                // with scale 50 gives round(90.0) = 90.
                if (level >= 0 && scale > 0) {
                    mBatteryLevel = Math.round(100.0f * level / scale);
                }
                // Sent even when the extras were invalid and the level did not change; the 0
                // carries no information for BATTERY.
                notifyStateListeners(SysStateType.BATTERY, 0);
            }
        }
    };

    private BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                // Plug events change only the charging flag, while the level still comes from
                // mBatteryLevelReceiver.
                mIsCharging = true;
                notifyStateListeners(SysStateType.BATTERY, 0);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                mIsCharging = false;
                notifyStateListeners(SysStateType.BATTERY, 0);
            }
        }
    };

}
