package com.jalmelor.lockscreen.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * Whether the user granted this app usage access (needed to see which app is in front).
 */
public class UsageAccessChecker {

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
