package com.tormerio.clean;

import static com.tormerio.clean.CleanTestSupport.installApp;
import static com.tormerio.clean.CleanTestSupport.runApps;
import static com.tormerio.clean.CleanTestSupport.waitUntil;
import static com.tormerio.clean.CleanTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules and error paths the cleaner's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CleanTestSupport.MemoryShadow.class})
public class CleanRulesTest {
    private final CleanManager manager = CleanManager.getInstance();
    private Application app;

    @Before
    public void setUp() {
        app = CleanTestSupport.setUp();
    }

    @Test
    public void memoryScanLetsInOnlyTheListedSystemPackages() {
        installApp("com.rule.user", "User", false, null);
        installApp("com.rule.sysshown", "Shown", true, null);
        installApp("com.rule.syshidden", "Hidden", true, null);
        installApp("com.rule.nolabel", "com.rule.nolabel", false, null);
        runApps(new String[]{"com.rule.user", "com.rule.sysshown", "com.rule.syshidden", "com.rule.nolabel"},
                new int[]{401, 402, 403, 404}, new int[]{1, 2, 3, 4});
        manager.memoryScanner.setExcludedPkgs(Collections.singletonList("com.rule.sysshown"));

        CleanTestSupport.Recorder recorder = new CleanTestSupport.Recorder();
        manager.memoryScanner.registerCallback(recorder, null);
        manager.memoryScanner.scanMemory();
        waitUntil(recorder::done);

        List<String> found = recorder.packages();
        Collections.sort(found);
        assertEquals(Arrays.asList("com.rule.sysshown", "com.rule.user"), found);
    }

    @Test
    public void boostGoesOnPastAnAppWithoutPidsAndWithNoItemsKillsTheRunningApps() {
        installApp("com.all.one", "One", false, null);
        runApps(new String[]{"com.all.one"}, new int[]{501}, new int[]{10});
        HSBoostApp noPids = new HSBoostApp("com.nopids.app");
        HSBoostApp withPid = new HSBoostApp("com.pid.app");
        withPid.setPids(new int[]{502});
        CleanTestSupport.Recorder given = new CleanTestSupport.Recorder();
        manager.memoryCleanTask.registerCallback(given, null);
        manager.memoryCleanTask.cleanMemory(Arrays.asList(new HSBoost(noPids), new HSBoost(withPid)));
        waitUntil(given::done);

        assertEquals(Arrays.asList("com.nopids.app", "com.pid.app"), given.packages());
        assertTrue(ShadowProcess.wasKilled(502));
        ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        assertEquals("com.pid.app", shadowOf(am).getBackgroundPackage());

        CleanTestSupport.Recorder all = new CleanTestSupport.Recorder();
        manager.memoryCleanTask.registerCallback(all, null);
        manager.memoryCleanTask.cleanMemory(null);
        waitUntil(all::done);
        assertEquals(Collections.singletonList("com.all.one"), all.packages());
        assertEquals(10 * 1024L, all.size);
        assertTrue(ShadowProcess.wasKilled(501));
    }

    @Test
    public void aCallbackThatUnregistersWhenDoneLeavesTheBoostReadyForTheNextOne() {
        for (int run = 0; run < 2; run++) {
            final List<Long> sizes = new ArrayList<>();
            HSBoostApp item = new HSBoostApp("com.again.app");
            item.setPids(new int[]{601});
            runApps(new String[]{"com.again.app"}, new int[]{601}, new int[]{5});
            manager.memoryCleanTask.registerCallback(new CleanManager.BoostCallback() {
                @Override
                public void onItemsScanned(List<HSBoost> itemList, long size) {
                    manager.memoryCleanTask.unregisterCallback(this);
                    sizes.add(size);
                }

                @Override
                public void onBoostItem(int count, int total, HSBoost boost) {
                }
            }, null);
            manager.memoryCleanTask.addItems(Collections.singletonList(new HSBoost(item)));
            manager.memoryCleanTask.start();
            waitUntil(() -> !sizes.isEmpty());
            assertEquals(Collections.singletonList(5 * 1024L), sizes);
        }
    }

    @Test
    public void fileScanWithoutExtensionsFindsNothingAndTheNextScanRuns() throws Exception {
        File dir = new File(app.getFilesDir(), "noext");
        File log = writeFile(new File(dir, "a.log"), 10);
        CleanTestSupport.Recorder none = new CleanTestSupport.Recorder();
        manager.fileScanTask.registerCallback(none, null);
        manager.fileScanTask.startScan(dir.getPath(), 1, null);
        waitUntil(none::done);
        assertTrue(none.items.isEmpty());

        CleanTestSupport.Recorder next = new CleanTestSupport.Recorder();
        manager.fileScanTask.registerCallback(next, null);
        manager.fileScanTask.startScan(dir.getPath(), 1, Collections.singletonList("log"));
        waitUntil(next::done);
        assertEquals(log.getPath(), next.items.get(0).getFile().path);
    }

    @Test
    public void fileDeleteReportsOnlyWhatItDeleted() throws Exception {
        File dir = new File(app.getFilesDir(), "del");
        File file = writeFile(new File(dir, "a.tmp"), 10);
        File full = new File(dir, "full");
        writeFile(new File(full, "inside.tmp"), 10);

        CleanTestSupport.Recorder recorder = new CleanTestSupport.Recorder();
        manager.fileCleanTask.registerCallback(recorder, null);
        manager.fileCleanTask.cleanPaths(Arrays.asList(file.getPath(), full.getPath(), new File(dir, "gone").getPath()));
        waitUntil(recorder::done);

        assertEquals(1, recorder.progress.size());
        assertEquals(file.getPath(), recorder.items.get(0).getFile().path);
        assertEquals(10, recorder.size);
        assertFalse(file.exists());
        assertTrue(full.exists());
    }

    @Test
    public void aFileWhoseIconIsNoBitmapKeepsTheNextItemsReadable() {
        HSBoostFile first = new HSBoostFile();
        first.path = "/a.apk";
        first.icon = new ColorDrawable(Color.RED);
        HSBoostFile second = new HSBoostFile();
        second.path = "/b.apk";
        second.versionName = "2.0";

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(Arrays.asList(new HSBoost(first), new HSBoost(second)));
        parcel.setDataPosition(0);
        List<HSBoost> read = parcel.createTypedArrayList(HSBoost.CREATOR);
        parcel.recycle();

        assertNull(read.get(0).getFile().icon);
        assertEquals("/b.apk", read.get(1).getFile().path);
        assertEquals("2.0", read.get(1).getFile().versionName);
    }
}
