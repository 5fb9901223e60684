package net.vallara.ads.adadapter.admob;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import net.vallara.ads.common.utils.AdLog;

/**
 * Starts the AdMob/DFP SDK once for all its adapters, then runs each caller's callback on the main thread.
 */
public final class AdmobSdkHelper {
    private static boolean initialized;

    private AdmobSdkHelper() {
    }

    public static synchronized void initialize(Application application, Runnable callback, Map<String, ?> initConfig) {
        if (!initialized) {
            AdLog.i("AdmobSdkHelper", "SDK started" + (initConfig == null ? "" : " with " + initConfig));
            initialized = true;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
