/*
 * Reacts to package broadcasts. When this app's own package is replaced, it restarts the lock
 * service if the locker should show. When the package supplying the current theme is removed, it
 * falls back to the default theme. Both cases take the package name from the intent's data URI and
 * do nothing when that data is absent.
 */
package com.jalmelor.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.app.framework.AppContextHolder;

public class AppInstallRemoveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these two actions do anything; every other action matches no case and the broadcast
        // is ignored.
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_REPLACED:
                if (intent.getData() != null) {
                    // For a data URI such as "package:a.b" the scheme-specific part is the bare
                    // package name "a.b".
                    String packageName = intent.getData().getSchemeSpecificPart();
                    // Compares with the app-wide context's package, so only an update of this app
                    // itself restarts the service.
                    if (AppContextHolder.getContext().getPackageName().equals(packageName)) {
                        if (LockScreenSettings.shouldShowLocker()) {
                            context.startService(LockService.createServiceIntent());
                        }
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if (intent.getData() != null) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    ThemeInfo theme = ThemeManager.getInstance().loadCurrentTheme();
                    // themes of type 2 come from an installed package
                    if (theme != null && theme.getType() == 2
                            && theme.getPackageNameOrDefault().equals(packageName)) {
                        // The theme is only switched when a default theme exists; otherwise the
                        // current theme is kept.
                        if(ThemeManager.getInstance().getDefaultTheme() != null) {
                            ThemeManager.getInstance().setCurrentTheme(ThemeManager.getInstance().getDefaultTheme());
                        }
                    }
                }
                break;
        }
    }
}
