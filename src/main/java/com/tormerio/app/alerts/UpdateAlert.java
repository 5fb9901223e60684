package com.tormerio.app.alerts;

import android.text.TextUtils;
import android.widget.Toast;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.commons.config.ConfigManager;

/**
 * The framework's alerts, shown at session start: when the config names a newer version of the app
 * (libAlerts/Update/VersionCode above this version's code), its message is shown once per session.
 */
public final class UpdateAlert {
    private static boolean shownThisSession;

    private UpdateAlert() {
    }

    public static void onSessionStart() {
        int latest = ConfigManager.getInt(0, "libAlerts", "Update", "VersionCode");
        String message = ConfigManager.getString("libAlerts", "Update", "Message");
        if (shownThisSession || latest <= AppContextHolder.getCurrentVersion().versionCode
                || TextUtils.isEmpty(message)) {
            return;
        }
        shownThisSession = true;
        Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
