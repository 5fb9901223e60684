package com.tormerio.clean;

import static com.tormerio.clean.CleanTestSupport.installApp;
import static com.tormerio.clean.CleanTestSupport.runApps;
import static com.tormerio.clean.CleanTestSupport.waitUntil;
import static com.tormerio.clean.CleanTestSupport.writeFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageStats;
import android.os.Environment;

import com.tormerio.clean.utils.AppUtils;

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
 * Each job of the cleaner through CleanManager, as its callers start it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CleanTestSupport.MemoryShadow.class})
public class CleanJobsTest {
    private final CleanManager manager = CleanManager.getInstance();
    private Application app;

    @Before
    public void setUp() {
        app = CleanTestSupport.setUp();
    }

    @Test
    public void memoryScanListsRunningAppsWithPidsAndMemory() {
        installApp("com.scan.game", "Game", false, null);
        installApp("com.scan.kept", "Kept", false, null);
        installApp("com.scan.system", "System", true, null);
        // 3,000,000 KB of PSS is over 2 GiB in bytes.
        runApps(new String[]{"com.scan.game", "com.scan.kept", "com.scan.system"},
                new int[]{101, 102, 103}, new int[]{3000000, 2000, 3000});
        manager.memoryScanner.setIncludedPkgs(Collections.singletonList("com.scan.kept"));

        CleanTestSupport.Recorder recorder = new CleanTestSupport.Recorder();
        manager.memoryScanner.registerCallback(recorder, null);
        manager.memoryScanner.scanMemory();
        waitUntil(recorder::done);

        assertEquals(Collections.singletonList("com.scan.game"), recorder.packages());
        HSBoostApp game = recorder.items.get(0).getApp();
        assertEquals(101, game.getPid());
        assertArrayEquals(new int[]{101}, game.getPids());
        assertEquals(3000000L * 1024, game.getCacheSize());
        assertEquals(3000000L * 1024, recorder.size);
        assertEquals(1, recorder.progress.size());
    }

    @Test
    public void memoryBoostKillsTheGivenAppsAndReportsTheFreedSize() {
        runApps(new String[]{"com.boost.one", "com.boost.two"}, new int[]{201, 202}, new int[]{1000, 500});
        List<HSBoost> items = new ArrayList<>();
        for (String pkg : new String[]{"com.boost.one", "com.boost.two"}) {
            HSBoostApp boostApp = new HSBoostApp(pkg);
            boostApp.setPids(new int[]{pkg.endsWith("one") ? 201 : 202});
            items.add(new HSBoost(boostApp));
        }

        CleanTestSupport.Recorder recorder = new CleanTestSupport.Recorder();
        manager.memoryCleanTask.registerCallback(recorder, null);
        manager.memoryCleanTask.addItems(items);
        manager.memoryCleanTask.start();
        waitUntil(recorder::done);

        assertTrue(ShadowProcess.wasKilled(201));
        assertTrue(ShadowProcess.wasKilled(202));
        ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        assertEquals("com.boost.two", shadowOf(am).getBackgroundPackage());
        assertEquals((1000 + 500) * 1024L, recorder.size);
        assertEquals(Arrays.asList("com.boost.one", "com.boost.two"), recorder.packages());
    }

    @Test
    public void memoryBoostCountsEachProcessOfAnAppOnce() {
        installApp("com.multi.app", "Multi", false, null);
        // Two services share pid 701 and a third runs in pid 702.
        runApps(new String[]{"com.multi.app", "com.multi.app", "com.multi.app"},
                new int[]{701, 701, 702}, new int[]{100, 100, 50});

        CleanTestSupport.Recorder recorder = new CleanTestSupport.Recorder();
        manager.memoryCleanTask.registerCallback(recorder, null);
        manager.memoryCleanTask.cleanMemory(null);
        waitUntil(recorder::done);

        assertEquals((100 + 50) * 1024L, recorder.size);
    }

    @Test
    public void junkScanCountsAppCachesAndJunkCleanDeletesThem() throws Exception {
        PackageStats stats = new PackageStats("com.junk.app");
        stats.cacheSize = 4000;
        stats.externalCacheSize = 300;
        installApp("com.junk.app", "Junk", false, stats);
        File cacheFile = writeFile(new File(AppUtils.getAppCacheDir("com.junk.app"), "img/a.bin"), 300);

        CleanTestSupport.Recorder scan = new CleanTestSupport.Recorder();
        manager.junkScanTask.registerCallback(scan, null);
        manager.junkScanTask.scanJunk();
        waitUntil(scan::done);
        assertEquals(Collections.singletonList("com.junk.app"), scan.packages());
        assertEquals(4300, scan.size);

        CleanTestSupport.Recorder clean = new CleanTestSupport.Recorder();
        manager.junkCleanTask.registerCallback(clean, null);
        manager.junkCleanTask.cleanJunk(scan.items);
        waitUntil(clean::done);
        assertEquals(4300, clean.size);
        assertFalse(cacheFile.exists());
        assertFalse(AppUtils.getAppCacheDir("com.junk.app").exists());
    }

    @Test
    public void externalCacheCleanDeletesEachAppsCacheFolder() throws Exception {
        installApp("com.ext.one", "One", false, null);
        installApp("com.ext.two", "Two", false, null);
        writeFile(new File(AppUtils.getAppCacheDir("com.ext.one"), "a.tmp"), 100);
        writeFile(new File(AppUtils.getAppCacheDir("com.ext.one"), "sub/b.tmp"), 200);
        File data = writeFile(new File(AppUtils.getAppCacheDir("com.ext.two").getParentFile(), "files/keep.txt"), 50);

        CleanTestSupport.Recorder recorder = new CleanTestSupport.Recorder();
        manager.externalCacheCleanTask.registerCallback(recorder, null);
        manager.externalCacheCleanTask.cleanExternalCache(null);
        waitUntil(recorder::done);

        assertEquals(300, recorder.size);
        assertEquals(2, recorder.items.size());
        assertFalse(AppUtils.getAppCacheDir("com.ext.one").exists());
        assertTrue(data.exists());
    }

    @Test
    public void installedAppsInfoScanGivesUserAppsWithStatsAndInstallInfo() {
        PackageStats stats = new PackageStats("com.info.user");
        stats.dataSize = 7777;
        installApp("com.info.user", "User", false, stats);
        installApp("com.info.system", "System", true, new PackageStats("com.info.system"));

        CleanTestSupport.Recorder recorder = new CleanTestSupport.Recorder();
        manager.appInfoScanner.registerCallback(recorder, null);
        manager.appInfoScanner.bindBoostService();
        waitUntil(recorder::done);

        assertEquals(Collections.singletonList("com.info.user"), recorder.packages());
        HSBoostApp user = recorder.items.get(0).getApp();
        assertEquals(7777, user.getPackageStats().dataSize);
        assertEquals(1234L, user.getPackageInfo().firstInstallTime);
    }

    @Test
    public void residualScanFindsFoldersOfUninstalledAppsAndCleanDeletesThem() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        writeFile(new File(root, "ExampleNotes/note1.txt"), 400);
        writeFile(new File(root, "ExampleNotes/backup/old.bak"), 600);
        File camera = writeFile(new File(root, "ExampleCamera/photo.jpg"), 900);
        File other = writeFile(new File(root, "Other/x.txt"), 10);
        installApp("com.example.camera", "Example Camera", false, null);

        CleanTestSupport.Recorder scan = new CleanTestSupport.Recorder();
        manager.residualJunkScanner.registerCallback(scan, null);
        manager.residualJunkScanner.bindBoostService();
        waitUntil(scan::done);

        assertEquals(Arrays.asList("com.example.notes", "com.example.notes"), scan.packages());
        HSBoostApp notes = scan.items.get(0).getApp();
        assertEquals(new File(root, "ExampleNotes").getAbsolutePath(), notes.getSummary());
        assertEquals(1000, notes.getCacheSize());
        assertEquals("Example Notes", notes.getLabel());

        CleanTestSupport.Recorder clean = new CleanTestSupport.Recorder();
        manager.residualJunkCleaner.registerCallback(clean, null);
        manager.residualJunkCleaner.cleanJunk(scan.items);
        waitUntil(clean::done);

        assertEquals(1000, clean.size);
        assertFalse(new File(root, "ExampleNotes").exists());
        assertTrue(camera.exists());
        assertTrue(other.exists());
    }

    @Test
    public void fileScanFindsFilesByExtensionAndFileCleanDeletesThem() throws Exception {
        File dir = new File(app.getFilesDir(), "scan");
        File log = writeFile(new File(dir, "a.log"), 10);
        File tmp = writeFile(new File(dir, "sub/B.TMP"), 20);
        File txt = writeFile(new File(dir, "c.txt"), 30);
        writeFile(new File(dir, "sub/deep/d.log"), 40);

        CleanTestSupport.Recorder scan = new CleanTestSupport.Recorder();
        manager.fileScanTask.registerCallback(scan, null);
        manager.fileScanTask.startScan(dir.getPath(), 1, Arrays.asList("log", "tmp"));
        waitUntil(scan::done);
        List<String> paths = new ArrayList<>();
        for (HSBoost boost : scan.items) {
            paths.add(boost.getFile().path);
        }
        Collections.sort(paths);
        assertEquals(Arrays.asList(log.getPath(), tmp.getPath()), paths);
        assertEquals(30, scan.size);

        CleanTestSupport.Recorder clean = new CleanTestSupport.Recorder();
        manager.fileCleanTask.registerCallback(clean, null);
        manager.fileCleanTask.cleanPaths(paths);
        waitUntil(clean::done);
        assertEquals(2, clean.progress.size());
        assertFalse(log.exists());
        assertFalse(tmp.exists());
        assertTrue(txt.exists());
    }

    @Test
    public void boundServiceScansAndBoostsLikeTheLocalPath() {
        installApp("com.remote.one", "One", false, null);
        installApp("com.remote.two", "Two", false, null);
        runApps(new String[]{"com.remote.one", "com.remote.two"}, new int[]{301, 302}, new int[]{700, 900});

        CleanTestSupport.Recorder local = new CleanTestSupport.Recorder();
        manager.memoryScanner.registerCallback(local, null);
        manager.memoryScanner.scanMemory();
        waitUntil(local::done);
        CleanTestSupport.Recorder remote = new CleanTestSupport.Recorder();
        manager.memoryScanner.registerCallback(remote, null);
        manager.memoryScanner.bindBoostService();
        waitUntil(remote::done);

        assertEquals(local.packages(), remote.packages());
        assertEquals(local.size, remote.size);
        assertEquals((700 + 900) * 1024L, remote.size);
        assertArrayEquals(local.items.get(1).getApp().getPids(), remote.items.get(1).getApp().getPids());

        CleanTestSupport.Recorder localBoost = new CleanTestSupport.Recorder();
        manager.memoryCleanTask.registerCallback(localBoost, null);
        manager.memoryCleanTask.cleanMemory(local.items);
        waitUntil(localBoost::done);
        ShadowProcess.clearKilledProcesses();
        CleanTestSupport.Recorder remoteBoost = new CleanTestSupport.Recorder();
        manager.memoryCleanTask.registerCallback(remoteBoost, null);
        manager.memoryCleanTask.cleanMemoryItems(remote.items);
        waitUntil(remoteBoost::done);

        assertEquals(localBoost.size, remoteBoost.size);
        assertEquals(localBoost.packages(), remoteBoost.packages());
        assertTrue(ShadowProcess.wasKilled(301));
        assertTrue(ShadowProcess.wasKilled(302));
    }
}
