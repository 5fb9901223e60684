package com.jalmelor.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubServerRule.idleMainUntil;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalmelor.lockscreen.lockscreen.LockScreenController;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.setting.ViewThemeActivity;
import com.jalmelor.lockscreen.setting.view.CategoryWallpaperPage;
import com.jalmelor.lockscreen.setting.view.DailyWallpaperPage;
import com.jalmelor.lockscreen.setting.view.RecommendWallpaperPage;
import com.jalmelor.lockscreen.setting.ViewWallpaperActivity;
import com.jalmelor.lockscreen.setting.WallpaperCropActivity;
import com.jalmelor.lockscreen.setting.WallpaperFeatureActivity;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.util.LockScreenSettings;

import com.screen.lock.theme.wallpaper.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.StubServerRule;

/**
 * Themes and wallpapers as the app's receivers and services change them, the images coming from the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeWallpaperTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private boolean wallpaperChangedSent() {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.jalmelor.lockscreen.intent.action.WALLPAPER_CHANGED".equals(i.getAction()));
    }

    @Test
    public void dailyAlarmSetsTheNewestDailyWallpaperFromTheServer() throws Exception {
        long start = System.currentTimeMillis();
        LockScreenSettings.setDailyWallpaperType(0);
        app.sendBroadcast(new Intent("com.jalmelor.lockscreen.DAILY_WALLPAPER_CHANGE").setPackage(app.getPackageName()));

        idleMainUntil(() -> wallpaperChangedSent() && LockScreenSettings.getDailyWallpaperChangedTime() >= start);
        assertEquals("http://localhost:18080/wallpaper/daily_3.jpg",
                WallpaperManager.getInstance().getCurrentWallpaperInfo().getUrl());
        assertNotNull(WallpaperManager.getInstance().getWallpaperDrawable());
    }

    @Before
    public void setUp() {
        // The manager is process-wide: it would keep the theme containers of earlier tests' lock screens.
        ReflectionHelpers.<java.util.List<?>>getField(ThemeManager.getInstance(), "themeChangeListeners").clear();
        ReflectionHelpers.setField(ThemeManager.getInstance(), "currentTheme", null);
    }

    @Test
    public void removingThePluginThemesPackageFallsBackToTheDefaultTheme() throws Exception {
        Map<String, Object> entry = new HashMap<>();
        entry.put("name", "blue");
        entry.put("packageName", "com.example.theme.blue");
        entry.put("isAPK", true);
        entry.put("thumbnail", "http://localhost:18080/theme/blue/thumbnail.jpg");
        entry.put("HD", java.util.Arrays.asList("http://localhost:18080/theme/blue/wallpaper.jpg"));
        ThemeManager.getInstance().setCurrentTheme(new ThemeInfo(entry));

        // Delivered as the system delivers it (Robolectric matches no package-scheme filter of the manifest).
        AppInstallRemoveReceiver receiver = new AppInstallRemoveReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        assertEquals("blue", ThemeManager.getInstance().loadCurrentTheme().getName());

        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.theme.blue")));
        assertEquals("defaulttheme", ThemeManager.getInstance().loadCurrentTheme().getName());
    }

    @Test
    public void anotherAppSetsTheThemeAndTurnsTheLockerOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        ReflectionHelpers.setStaticField(LockScreenController.class, "instance", null);
        LockScreenController.init(app);
        ICustomizeInterface customize = (ICustomizeInterface) Robolectric.buildService(CustomizeInterfaceService.class)
                .create().get().onBind(new Intent());

        customize.enableLocker();
        assertTrue(customize.isLockerEnable());
        Robolectric.buildService(LockService.class).create();
        customize.setTheme(new JSONObject().put("name", "owl").toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals("owl", new JSONObject(customize.getCurrentTheme()).getString("name"));
        assertTrue(LockScreenController.getInstance().isShowing());
        assertEquals("owl", ThemeInfo.fromJson(LockScreenSettings.getTheme()).getName());
    }

    /**
     * With the locker on, the settings screens reach the main process's state through DataSyncService, bound as the
     * system binds it.
     */
    private void bindDataSync() {
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenSettings.setScreenLockerEnabled(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataSyncService.class),
                Robolectric.buildService(DataSyncService.class).create().get().onBind(DataSyncService.createIntent()));
        ReflectionHelpers.setStaticField(DataSyncClient.class, "instance", null);
        DataSyncClient.init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setInTheWallpaperViewerMakesItTheLockScreenWallpaper() throws Exception {
        bindDataSync();
        ViewWallpaperActivity activity = Robolectric.buildActivity(ViewWallpaperActivity.class,
                new Intent(app, ViewWallpaperActivity.class).putExtra("from", 0).putExtra("index", 0)).setup().get();
        String url = ReflectionHelpers.<WallpaperInfo>getField(activity, "currentWallpaper").getUrl();
        idleMainUntil(() -> com.jalmelor.lockscreen.setting.WallpaperManager.getInstance().isCached(url));

        activity.findViewById(R.id.wallpaper_set).performClick();

        idleMainUntil(() -> wallpaperChangedSent() && url.equals(WallpaperManager.getInstance().getCurrentWallpaperInfo().getUrl()));
        assertTrue(url.startsWith("http://localhost:18080/wallpaper/daily_"));
        assertTrue(activity.isFinishing());
        assertNotNull(WallpaperManager.getInstance().getLockWallpaperDrawable());
    }

    @Test
    public void applyInTheThemeViewerMakesTheThemeCurrentAndLocal() throws Exception {
        LockScreenSettings.saveNotificationApps("com.example.mail");
        bindDataSync();
        Intent viewOwl = new Intent(app, ViewThemeActivity.class).putExtra("name", "owl").putExtra("from", "test");
        idleMainUntil(Robolectric.buildActivity(ViewThemeActivity.class, viewOwl).setup().get().findViewById(R.id.button_apply)::isClickable);
        // Opened again, the viewer finds the first preview on disk but no longer in memory.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        ViewThemeActivity activity = Robolectric.buildActivity(ViewThemeActivity.class, viewOwl).setup().get();
        View apply = activity.findViewById(R.id.button_apply);
        idleMainUntil(apply::isClickable);

        apply.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("owl", ThemeManager.getInstance().loadCurrentTheme().getName());
        assertTrue(ThemeManager.getInstance().getLocalThemeNames().contains("owl"));
        assertEquals("com.example.mail", LockScreenSettings.getNotificationApps());
        assertTrue(activity.isFinishing());
    }

    private static int countOf(android.app.Activity activity, Class<? extends View> page, int listId) {
        View found = find(activity.getWindow().getDecorView(), page);
        if (found == null) {
            return -1;
        }
        RecyclerView list = found.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void wallpaperPagesListTheConfigsWallpapers() throws Exception {
        bindDataSync();
        android.app.Activity activity = Robolectric.buildActivity(SettingMainActivity.class,
                new Intent(app, SettingMainActivity.class).putExtra("page_index", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The three daily wallpapers dated up to today and the daily-changer header; the 8 categories' 2 wallpapers
        // each and the feature banner; the 8 categories.
        assertEquals(4, countOf(activity, DailyWallpaperPage.class, R.id.wallpaper_list));
        assertEquals(17, countOf(activity, RecommendWallpaperPage.class, R.id.wallpaper_list));
        ((ViewPager) activity.findViewById(R.id.wallpaper_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(8, countOf(activity, CategoryWallpaperPage.class, R.id.category_wallpaper_list));

        android.app.Activity feature = Robolectric.buildActivity(WallpaperFeatureActivity.class,
                new Intent(app, WallpaperFeatureActivity.class).putExtra("feature", "autumn")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(2, ((RecyclerView) feature.findViewById(R.id.wallpaper_list)).getAdapter().getItemCount());
    }

    @Test
    public void aPickedImageIsCroppedSetAndListedAsLocalWallpaper() throws Exception {
        bindDataSync();
        java.io.File picked = new java.io.File(app.getCacheDir(), "picked.jpg");
        try (java.io.InputStream in = new java.net.URL("http://localhost:18080/wallpaper/picked.jpg").openStream()) {
            java.nio.file.Files.copy(in, picked.toPath());
        }
        android.app.Activity crop = Robolectric.buildActivity(WallpaperCropActivity.class,
                new Intent(app, WallpaperCropActivity.class).setData(Uri.fromFile(picked))
                        .putExtra("path", picked.getAbsolutePath())).setup().get();

        crop.findViewById(R.id.wallpaper_set).performClick();

        java.util.List<WallpaperInfo> local = com.jalmelor.lockscreen.setting.WallpaperManager.getInstance().getLocalWallpapers();
        assertEquals(1, local.size());
        idleMainUntil(() -> wallpaperChangedSent()
                && local.get(0).getUrl().equals(WallpaperManager.getInstance().getCurrentWallpaperInfo().getUrl()));
        assertTrue(crop.isFinishing());
    }

    @Test
    public void savingAScreenShapedWallpaperLeavesTheGivenBitmapUsable() {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        Bitmap picture = Bitmap.createBitmap(dm.widthPixels * 2, dm.heightPixels * 2, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(WallpaperManager.saveWallpaperBitmap(picture));
        assertFalse(picture.isRecycled());
    }
}
