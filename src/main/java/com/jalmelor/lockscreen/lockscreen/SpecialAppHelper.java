package com.jalmelor.lockscreen.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Knows the installed apps that the lock screen treats specially: camera and calculator apps may stay in front
 * of it, and phone apps' notifications always reach it.
 */
public class SpecialAppHelper {
    /** Phone (dialer) packages: their notifications always pass the lock screen's filter. */
    public static final Set<String> specialPackages = new HashSet<>();

    private static SpecialAppHelper instance;

    private final Set<String> cameraPackages = new HashSet<>();
    private final Set<String> calculatorPackages = new HashSet<>();

    private SpecialAppHelper(Context context) {
        PackageManager pm = context.getPackageManager();
        addPackages(pm, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), cameraPackages);
        addPackages(pm, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraPackages);
        addPackages(pm, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR),
                calculatorPackages);
        addPackages(pm, new Intent(Intent.ACTION_DIAL), specialPackages);
    }

    private static void addPackages(PackageManager pm, Intent intent, Set<String> into) {
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            into.add(info.activityInfo.packageName);
        }
    }

    /** Called once as the app starts. */
    public static synchronized void init(Context context) {
        specialPackages.clear();
        instance = new SpecialAppHelper(context);
    }

    public static SpecialAppHelper getInstance() {
        return instance;
    }

    public boolean isCameraApp(String packageName) {
        return cameraPackages.contains(packageName);
    }

    public boolean isCalculatorApp(String packageName) {
        return calculatorPackages.contains(packageName);
    }

    /** Starts the component as its app's launcher entry, in a task of its own. */
    public Intent getLaunchIntent(ComponentName component) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
