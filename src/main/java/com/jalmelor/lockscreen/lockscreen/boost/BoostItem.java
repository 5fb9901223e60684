package com.jalmelor.lockscreen.lockscreen.boost;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.HSBoostApp;

/**
 * An app for the memory boost, with its launcher icon.
 */
public class BoostItem extends HSBoost {

    public BoostItem(String packageName) {
        super(new HSBoostApp(packageName));
    }

    /**
     * The app's icon, or null when the package is gone.
     */
    public Drawable getDrawable2() {
        try {
            return AppContextHolder.getContext().getPackageManager().getApplicationIcon(getApp().getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
