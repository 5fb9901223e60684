package com.tormerio.app.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.app.framework.inner.InnerFrameworkUtils;
import com.tormerio.commons.utils.Logger;

/**
 * Both version getters cache their first successful lookup for the life of the process.
 */
public class VersionUtils {
    private static int cachedVersionCode = -1;
    private static String cachedVersionName;

    public static boolean isFrameworkReady() {
        return InnerFrameworkUtils.isFrameworkReady();
    }

    public static boolean isFrameworkDebug() {
        return InnerFrameworkUtils.isFrameworkDebug();
    }

    /**
     * Compare the current and last version codes; if either of them is -1,
     * compare the parsed version names instead.
     *
     * @return true if the current version is higher than the last one, false otherwise.
     */
    public static boolean isVersionUpgraded() {
        int nCurrentVersioncode = AppContextHolder.getCurrentVersion().versionCode;
        int nLatestVersionCode = AppContextHolder.getLastVersion().versionCode;
        // Version code -1 on either side switches both sides to parsed version names, so the two
        // numbers compared always come from the same source.
        if (nCurrentVersioncode == -1 || nLatestVersionCode == -1) {
            nCurrentVersioncode = VersionUtils.parseVersionNumber(AppContextHolder.getCurrentVersion().versionName);
            nLatestVersionCode = VersionUtils.parseVersionNumber(AppContextHolder.getLastVersion().versionName);
        }
        return (nCurrentVersioncode > nLatestVersionCode ? true : false);
    }


    /**
     * Get the version code of the application.
     *
     * @return >=0 if getting the version code successfully, negative value
     * otherwise.
     */
    public static int getVersionCode() {
        // The -1 sentinel means "not cached yet"; any non-negative code is returned without
        // another package lookup.
        if (cachedVersionCode >= 0) {
            return cachedVersionCode;
        }
        if (AppContextHolder.getContext() == null)
            return -1;
        PackageManager packageManager = AppContextHolder.getContext().getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
            cachedVersionCode = info.versionCode;
            return cachedVersionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // On a failed lookup the cache is unchanged, so the result is -1 unless an earlier call
        // had succeeded.
        return cachedVersionCode;
    }

    /**
     * Get the version name of the application used for current setup.
     *
     * @return the version name and null if failed to get.
     */
    public static String getVersionName() {
        // An empty cached name counts as not cached, so an empty result is looked up again next
        // time.
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }
        if (AppContextHolder.getContext() == null)
            return null;
        PackageManager packageManager = AppContextHolder.getContext().getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
            cachedVersionName = info.versionName;
            // The empty or null name is stored but reported as null.
            if (cachedVersionName == null || cachedVersionName.length() <= 0) {
                return null;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return cachedVersionName;
    }

    /**
     * Get the release version of the Android OS.
     *
     * @return the OS version.
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Translate the version number xx.yy.zzz to an integer. We suppose each number doesn't exceed 1000
     *
     * @param strVersionName: The version name, e.g. xx.yy.zzz, x, y, z is nonnegative integer.
     * @return the corresponded integer.
     */
    public static int parseVersionNumber(String strVersionName) {
        int nVersionCode = 0;
        if (TextUtils.isEmpty(strVersionName))
            return nVersionCode;

        String strNumber[] = strVersionName.split("[.]");
        if (strNumber.length < 3)
            return 0;

        // Check each number
        for (int i = 0; i < 3; i++) {
            // Parts longer than three characters are cut to their first three, so "1.2.1234" is
            // read as 1.2.123.
            if (strNumber[i].length() > 3) {
                Logger.e("Each number of version must < 1000 : current:" + strVersionName);
                strNumber[i] = strNumber[i].substring(0, 3);
            }
        }

        // Example: "1.2.3" gives 1*10^6 + 2*10^3 + 3 = 1002003, which keeps every xxx.yyy.zzz
        // within int and in the same order.
        try {
            nVersionCode += Integer.valueOf(strNumber[0]).intValue() * 1000 * 1000;
            nVersionCode += Integer.valueOf(strNumber[1]).intValue() * 1000;
            nVersionCode += Integer.valueOf(strNumber[2]).intValue();
        }
        catch (NumberFormatException e) {
            Logger.e("Each number of version must be an integer : current:" + strVersionName);
            return 0;
        }
        return nVersionCode;
    }
}
