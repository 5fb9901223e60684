package com.jalmelor.lockscreen.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Apps the lock screen treats apart: the installed camera and calculator apps (allowed on top of
 * the lock), and the phone packages whose notifications always show.
 */
public class SpecialAppHelper {
    public static final Collection<String> specialPackages = Arrays.asList(
            "com.android.phone", "com.android.server.telecom", "com.android.dialer", "com.google.android.dialer");

    private static SpecialAppHelper instance;

    private final Set<String> cameraPackages = new HashSet<>();
    private final Set<String> calculatorPackages = new HashSet<>();

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SpecialAppHelper(context);
        }
    }

    public static SpecialAppHelper getInstance() {
        return instance;
    }

    private SpecialAppHelper(Context context) {
        PackageManager packageManager = context.getPackageManager();
        addPackages(packageManager, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), cameraPackages);
        addPackages(packageManager, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraPackages);
        addPackages(packageManager, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR), calculatorPackages);
    }

    private static void addPackages(PackageManager packageManager, Intent intent, Set<String> packages) {
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            packages.add(info.activityInfo.packageName);
        }
    }

    /**
     * @param name a package name, or a component name that starts with its package
     */
    public boolean isCameraApp(String name) {
        return matches(name, cameraPackages);
    }

    public boolean isCalculatorApp(String name) {
        return matches(name, calculatorPackages);
    }

    private static boolean matches(String name, Set<String> packages) {
        if (name == null) {
            return false;
        }
        for (String packageName : packages) {
            if (name.equals(packageName) || name.startsWith(packageName + "/") || name.startsWith(packageName + ".")) {
                return true;
            }
        }
        return false;
    }

    public Intent getLaunchIntent(ComponentName component) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}
