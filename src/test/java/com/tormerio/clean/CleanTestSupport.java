package com.tormerio.clean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.Debug;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.app.framework.AppContextHolder;
import com.tormerio.clean.service.BoostService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helpers for the cleaner: the app context, BoostService bound as if in its own process, apps
 * installed and running, and waiting for the worker threads while the paused main looper runs.
 */
public final class CleanTestSupport {
    private CleanTestSupport() {
    }

    /** Sets the app context and lets bindService reach BoostService's binder through a proxy. */
    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        final IBinder service = Robolectric.setupService(BoostService.class)
                .onBind(new Intent(app, BoostService.class));
        // Binder calls are passed on as transactions, so the client gets a proxy and every
        // argument and result goes through a Parcel, as it does across processes.
        IBinder otherProcess = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BoostService.class), otherProcess);
        return app;
    }

    /** Runs the main looper until the condition holds; worker threads run meanwhile. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static PackageInfo installApp(String packageName, String label, boolean system, PackageStats stats) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = 1234L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        if (stats != null) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
        } else {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        return info;
    }

    /** Makes a running service for each package, in a process of its own with the given pid and PSS (KB). */
    public static void runApps(String[] packages, int[] pids, int[] pssKb) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (int i = 0; i < packages.length; i++) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(packages[i], packages[i] + ".Worker");
            info.process = packages[i];
            info.pid = pids[i];
            services.add(info);
            MemoryShadow.PSS_KB.put(pids[i], pssKb[i]);
        }
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);
    }

    public static File writeFile(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Records what a boost task reports. */
    public static class Recorder implements CleanManager.BoostCallback {
        public final List<HSBoost> progress = new ArrayList<>();
        public List<HSBoost> items;
        public long size = -1;

        @Override
        public void onItemsScanned(List<HSBoost> itemList, long size) {
            // The task hands over its own list, which its next run clears.
            this.items = new ArrayList<>(itemList);
            this.size = size;
        }

        @Override
        public void onBoostItem(int count, int total, HSBoost boost) {
            progress.add(boost);
        }

        public boolean done() {
            return items != null;
        }

        public List<String> packages() {
            List<String> names = new ArrayList<>();
            for (HSBoost boost : items) {
                names.add(boost.getApp().getPackageName());
            }
            return names;
        }
    }

    /** ActivityManager with the PSS that each pid was given (Robolectric has none). */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        static final Map<Integer, Integer> PSS_KB = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = PSS_KB.containsKey(pids[i]) ? PSS_KB.get(pids[i]) : 0;
            }
            return infos;
        }
    }

    /** Node lookups by view id and by text over the node's children, as a window's nodes answer them. */
    @Implements(AccessibilityNodeInfo.class)
    public static class NodeLookupShadow extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo node;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String id) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(node, id, null, found);
            return found;
        }

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(node, null, text.toLowerCase(), found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo parent, String id, String text, List<AccessibilityNodeInfo> found) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                AccessibilityNodeInfo child = parent.getChild(i);
                if (id != null ? id.equals(child.getViewIdResourceName())
                        : child.getText() != null && child.getText().toString().toLowerCase().contains(text)) {
                    found.add(child);
                }
                collect(child, id, text, found);
            }
        }
    }
}
