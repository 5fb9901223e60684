/*
 * Asks the platform PackageManager, through the context from AppContextHolder, whether given
 * packages are installed.
 */
package com.tormerio.app.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tormerio.app.framework.AppContextHolder;

public class PackageUtils {
    public static boolean isPackageInstalled(String packagename) {
        try {
            PackageManager pm = AppContextHolder.getContext().getPackageManager();
            // Any exception here, including NameNotFoundException for an absent package, falls
            // through to return false.
            PackageInfo pi = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                return true;
            }
        }
        catch (Exception e) {
        }

        return false;
    }


    public static boolean isGooglePlayInstalled() {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        boolean app_installed = false;
        try {
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            // Counts as installed only when the package's label loads as non-null and differs from
            // the literal "Market"; a missing package gives false.
            app_installed = (label != null && !label.equals("Market"));
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
