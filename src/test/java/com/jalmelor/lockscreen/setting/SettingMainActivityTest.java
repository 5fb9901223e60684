package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

    @Before
    public void enableLocker() {
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenSettings.setScreenLockerEnabled(true);
    }

    static SettingMainActivity openTab(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingMainActivity.class)
                .putExtra("page_index", page);
        SettingMainActivity activity = Robolectric.buildActivity(SettingMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Whether the app started an activity of this class since the last check. */
    static boolean started(Class<?> activityClass) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            if (intent.getComponent() != null && activityClass.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> shownTab(SettingMainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown.add(fragment.getClass());
            }
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void extraOpensTheAskedTabAndTheTabsSwitch() {
        SettingMainActivity activity = openTab(3);
        assertEquals(AllSettingsFragment.class, shownTab(activity));

        activity.findViewById(R.id.tab_password).performClick();
        assertEquals(PasswordSelectFragment.class, shownTab(activity));

        activity.findViewById(R.id.tab_wallpaper).performClick();
        assertEquals(WallpaperTabsFragment.class, shownTab(activity));
    }

    @Test
    public void generalSettingsRowsAreSavedAndAboutOpens() {
        SettingMainActivity activity = openTab(3);

        View vibrateRow = activity.findViewById(R.id.vibrate_input_enable);
        assertEquals(1, countViews(vibrateRow, R.id.icon_enable));
        boolean vibrate = LockScreenSettings.isVibrateEnabled();
        vibrateRow.performClick();
        assertEquals(!vibrate, LockScreenSettings.isVibrateEnabled());
        boolean visible = LockScreenSettings.isPatternVisible();
        activity.findViewById(R.id.pattern_visible_enable).performClick();
        assertEquals(!visible, LockScreenSettings.isPatternVisible());
        boolean charging = LockScreenSettings.isSpeedCharging();
        activity.findViewById(R.id.speed_charging_enable).performClick();
        assertEquals(!charging, LockScreenSettings.isSpeedCharging());

        int motion = (LockScreenSettings.getUnlockMotionValue() + 1) % 2;
        activity.findViewById(R.id.setting_unlock_motion).performClick();
        chooseInLatestDialog(motion);
        assertEquals(motion, LockScreenSettings.getUnlockMotionValue());

        int dailyType = (LockScreenSettings.getDailyWallpaperType() + 1) % 3;
        activity.findViewById(R.id.daily_wallpaper_enable).performClick();
        chooseInLatestDialog(dailyType);
        assertEquals(dailyType, LockScreenSettings.getDailyWallpaperType());

        activity.findViewById(R.id.setting_about).performClick();
        assertTrue(started(AboutActivity.class));
    }

    /** How many views with this id the row holds: its layout is inflated once. */
    private static int countViews(View view, int id) {
        int count = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countViews(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return count;
    }

    private static void chooseInLatestDialog(int item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
