package com.jalmelor.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.DailyWallpaperReceiver;
import com.jalmelor.lockscreen.setting.LocalActivity;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.setting.WallpaperCropActivity;
import com.jalmelor.lockscreen.util.FileHelper;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.tormerio.commons.utils.Preferences;
import com.screen.lock.theme.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

/**
 * Wallpaper jobs beyond ThemeWallpaperTest: deleting local wallpapers, the daily wallpaper's type and retries, the
 * launcher-theme list.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperMoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aLongPressedLocalWallpaperIsDeletedByItsBadge() throws Exception {
        File dir = new File(FileHelper.getStorageDir(), "local");
        dir.mkdirs();
        File first = new File(dir, "a.jpg");
        File second = new File(dir, "b.jpg");
        first.createNewFile();
        second.createNewFile();
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.wallpaper_list);
        layOut(grid);
        assertEquals(3, grid.getAdapter().getItemCount());

        grid.getChildAt(1).findViewById(R.id.item_index).performLongClick();
        layOut(grid);
        View badge = grid.getChildAt(1).findViewById(R.id.item_delete);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();

        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(1, dir.listFiles().length);
    }

    /** A cloud storage provider's images have no file path column. */
    public static class CloudImages extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"cloud.jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void anImagePickedFromACloudProviderIsCopiedForTheCropScreen() throws Exception {
        Uri image = Uri.parse("content://com.example.cloud/images/1");
        Robolectric.buildContentProvider(CloudImages.class).create("com.example.cloud");
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        LocalActivity activity = Robolectric.buildActivity(LocalActivity.class).setup().get();

        activity.onActivityResult(3021, Activity.RESULT_OK, new Intent().setData(image));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(3, new File(crop.getStringExtra("path")).length());
    }

    private long sendAndWait(String action) throws Exception {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        return LockScreenSettings.getDailyWallpaperTryTime();
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** No server runs here, so every daily download fails. */
    @Test
    public void theDailyTypeIsObeyedAndAFailedDownloadIsRetriedAfterHalfAnHour() throws Exception {
        String alarm = "com.jalmelor.lockscreen.DAILY_WALLPAPER_CHANGE";
        LockScreenSettings.setDailyWallpaperType(2);
        assertEquals(0, sendAndWait(alarm));
        setWifi(false);
        LockScreenSettings.setDailyWallpaperType(1);
        assertEquals(0, sendAndWait(alarm));
        assertEquals(0, sendAndWait(ConnectivityManager.CONNECTIVITY_ACTION));
        LockScreenSettings.setDailyWallpaperType(0);
        long firstTry = sendAndWait(alarm);
        assertNotEquals(0, firstTry);

        assertEquals(firstTry, sendAndWait(ConnectivityManager.CONNECTIVITY_ACTION));
        DailyWallpaperReceiver.scheduleDailyWallpaper(-2L);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(firstTry + 30 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        Preferences.getDefault().putLong("pref_key_long_daily_wallpaper_try_time", firstTry - 31 * 60 * 1000L);
        assertNotEquals(firstTry - 31 * 60 * 1000L, sendAndWait(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(DateUtils.isToday(LockScreenSettings.getDailyWallpaperChangedTime()));
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private RecyclerView shownLauncherTab() {
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenSettings.setScreenLockerEnabled(true);
        SettingMainActivity activity = Robolectric.buildActivity(SettingMainActivity.class,
                new Intent(app, SettingMainActivity.class).putExtra("page_index", 1)).setup().visible().get();
        ((ViewPager) activity.findViewById(R.id.theme_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.launcher_theme_list);
    }

    private RecyclerView launcherTab() {
        RecyclerView list = shownLauncherTab();
        layOut(list);
        return list;
    }

    /** The header and the config's two themes are taller than the screen; a drag up brings the last row into view. */
    @Test
    public void theLastLauncherThemeCanBeScrolledIntoView() {
        RecyclerView list = shownLauncherTab();
        View root = list.getRootView();
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160, 300, 0));
        for (int y = 280; y >= 0; y -= 20) {
            time += 10;
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 160, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View last = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        Rect shown = new Rect();
        assertTrue(last.getGlobalVisibleRect(shown));
        assertEquals(last.getHeight(), shown.height());
        int[] tabsAt = new int[2];
        root.findViewById(R.id.tab_theme).getLocationOnScreen(tabsAt);
        assertTrue(shown.bottom <= tabsAt[1]);
    }

    @Test
    public void theLauncherTabListsTheConfigsLauncherThemesWithInstallOrApply() {
        RecyclerView list = launcherTab();
        // The install-the-launcher header, then the themes by "hot".
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Blue Launcher", rowText(list, 1, R.id.theme_name));
        assertEquals("Night Launcher", rowText(list, 2, R.id.theme_name));
        assertEquals(app.getString(R.string.install_theme_btn), rowText(list, 2, R.id.action_btn));

        PackageInfo night = new PackageInfo();
        night.packageName = "com.example.launcher.theme.night";
        shadowOf(app.getPackageManager()).installPackage(night);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + night.packageName)));
        shadowOf(Looper.getMainLooper()).idle();
        layOut(list);
        assertEquals(app.getString(R.string.apply_btn), rowText(list, 2, R.id.action_btn));
        assertEquals(app.getString(R.string.install_theme_btn), rowText(list, 1, R.id.action_btn));
    }

    @Test
    public void theInstallButtonOpensTheThemesStorePageAsItsRowDoes() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataSyncService.class),
                Robolectric.setupService(DataSyncService.class).onBind(DataSyncService.createIntent()));
        ReflectionHelpers.setStaticField(DataSyncClient.class, "instance", null);
        DataSyncClient.init(app);
        RecyclerView list = launcherTab();

        list.getChildAt(2).findViewById(R.id.action_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Uri.parse("market://details?id=com.example.launcher.theme.night"),
                shadowOf(app).getNextStartedActivity().getData());
    }
}
