/*
 * Works out whether the device has a system lock screen by reading secure settings, legacy key
 * files and KeyguardManager. getLockType maps the stored password type to an int code.
 * isLockScreenActive treats every code other than 1 as locked and, for 1, asks hasSecureLock. When
 * a lock is found while LockScreenSettings says it is not yet monitored, it sets that flag and
 * sends a report through ResultReporter.
 */
package com.jalmelor.lockscreen.util;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.utils.Logger;

import java.io.File;
import java.util.Calendar;

public class LockScreenChecker {

    public static int getLockType() {
        ContentResolver contentResolver = AppContextHolder.getContext().getContentResolver();
        // Values are DevicePolicyManager password qualities
        long type = Settings.Secure.getLong(contentResolver, "lockscreen.password_type",
                65536L);
        if (type == 65536L) { // PASSWORD_QUALITY_SOMETHING
            // 检测继承锁是否打开
            int lockpatternEnable = Settings.Secure.getInt(contentResolver,
                    Settings.Secure.LOCK_PATTERN_ENABLED, 0);
            // Pattern lock enabled gives 10, otherwise 1; only 1 makes isLockScreenActive go on to
            // hasSecureLock.
            if (lockpatternEnable == 1) {
                return 10;
            } else {
                return 1;
            }
        } else if (type == 32768L) { // PASSWORD_QUALITY_BIOMETRIC_WEAK
            String encodingLockPath = Environment.getDataDirectory().getAbsolutePath()
                    + "/system/gesture.key";
            String passwordLockPath = Environment.getDataDirectory().getAbsolutePath()
                    + "/system/password.key";
            // The gesture file is checked before the password file, so when both are non-empty the
            // result is 3.
            if (isFileNonEmpty(encodingLockPath)) {
                return 3;
            } else if (isFileNonEmpty(passwordLockPath)) {
                return 4;
            } else {
                return 9;
            }
        } else if (type == 327680L) { // PASSWORD_QUALITY_ALPHANUMERIC
            return 13;
        } else if (type == 262144L) { // PASSWORD_QUALITY_ALPHABETIC
            return 12;
        } else if (type == 131072L) { // PASSWORD_QUALITY_NUMERIC
            return 11;
        }
        // Any other stored type, including 0, gives 0. isLockScreenActive counts that as active
        // because it differs from 1.
        return 0;
    }

    public static boolean isLockScreenActive() {
        boolean result = false;
        try {
            long start = Calendar.getInstance().getTimeInMillis();

            int type = LockScreenChecker.getLockType();
            // hasSecureLock is evaluated only when the type is 1, because || short-circuits.
            result =  (type != 1) || LockScreenChecker.hasSecureLock();

            long end = Calendar.getInstance().getTimeInMillis();
            Logger.debug("system locker checker cost time of " + (end - start));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try. The stored flag is checked first, so the report is sent only while
        // that flag is unset, and setting the flag stops later reports.
        if (!LockScreenSettings.isSystemLockMonitored() && result) {
            LockScreenSettings.setSystemLockMonitored(true);
            ResultReporter.reportResult(519, "", true);
        }
        return result;
    }

    private static boolean isFileNonEmpty(String patternPath) {
        File file = new File(patternPath);
        return file.exists() && file.length() > 0;
    }

    /**
     * @return true if pattern auto-lock is enabled or the keyguard is secure
     */
    private static boolean hasSecureLock() {
        return isAutoLockEnabled(AppContextHolder.getContext()) || isKeyguardSecure(AppContextHolder.getContext());
    }

    private static boolean isAutoLockEnabled(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        try
        {
            // This two-argument getInt throws when the setting is absent; that case is caught and
            // treated as not enabled.
            int rst = Settings.Secure.getInt(contentResolver,   Settings.Secure.LOCK_PATTERN_ENABLED);
            if (rst == 1)
                return true;
        }
        catch (Settings.SettingNotFoundException e) {

        }
        return false;
    }

    private static boolean isKeyguardSecure(Context context)
    {
        KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardSecure exists only from API 16, so older devices report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            return mKeyguardManager.isKeyguardSecure();
        return false;
    }
}
