package com.tormerio.app.framework.inner;

import android.content.pm.ApplicationInfo;

import com.tormerio.app.framework.AppContextHolder;

/**
 * Framework state flags: ready once the Application base has set the context up; debug in a debuggable build.
 */
public final class InnerFrameworkUtils {
    private InnerFrameworkUtils() {
    }

    public static boolean isFrameworkReady() {
        return AppContextHolder.getContext() != null;
    }

    public static boolean isFrameworkDebug() {
        return isFrameworkReady()
                && (AppContextHolder.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
