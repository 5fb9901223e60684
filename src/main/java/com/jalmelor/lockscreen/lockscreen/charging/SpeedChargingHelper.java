package com.jalmelor.lockscreen.lockscreen.charging;

import android.app.ActivityManager;
import android.content.Context;

import com.jalmelor.lockscreen.lockscreen.boost.BoostItemProvider;
import com.tormerio.app.framework.AppContextHolder;

/**
 * Speed charging: when charging starts, the background processes of the running apps are stopped
 * so the phone draws less while it charges.
 */
public class SpeedChargingHelper {
    private static final SpeedChargingHelper INSTANCE = new SpeedChargingHelper();

    public static SpeedChargingHelper getInstance() {
        return INSTANCE;
    }

    public void onChargingStarted() {
        Context context = AppContextHolder.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : BoostItemProvider.getRunningPackages(context)) {
            activityManager.killBackgroundProcesses(packageName);
        }
    }
}
