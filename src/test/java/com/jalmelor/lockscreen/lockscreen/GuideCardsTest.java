package com.jalmelor.lockscreen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.jalmelor.lockscreen.lockscreen.charging.AdManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.lockscreen.guide.AdGuide;
import com.jalmelor.lockscreen.lockscreen.guide.DailyWallpaperGuide;
import com.jalmelor.lockscreen.lockscreen.guide.GuideManager;
import com.jalmelor.lockscreen.lockscreen.guide.GuideType;
import com.jalmelor.lockscreen.lockscreen.guide.NewThemeGuide;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.Calendar;
import java.util.TimeZone;

import server.StubServerRule;

/**
 * Guide cards: the new-theme card from the config's ThemeGuide, the daily-wallpaper card and the ad card.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideCardsTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void newThemeCardIsOfferedAfterItsTimeOnceItsImageIsCachedAndOpensTheThemes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installed three days ago (InstallInterval 48 h), unlocked 12 times, at noon.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("pref_key_long_install_time", System.currentTimeMillis() - 72 * 3600000L).commit();
        int offset = Math.floorMod(12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        GuideManager guides = GuideManager.getInstance();
        guides.markGuideFinished();
        for (int i = 0; i < 12; i++) {
            LockScreenSettings.incrementUnlockedTimes();
        }

        // The first pick only preloads the image.
        assertNull(guides.fetchGuide());
        String image = new NewThemeGuide().getImage();
        StubServerRule.idleMainUntil(() -> AppUtils.isImageCached(image));
        NewThemeGuide card = (NewThemeGuide) guides.fetchGuide();
        assertEquals("Owl", card.getTitle());

        LockScreenController.init(app);
        card.onOpen();
        Intent themes = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingMainActivity.class.getName(), themes.getComponent().getClassName());
        assertEquals(1, themes.getIntExtra("page_index", -1));
        assertEquals(0, themes.getIntExtra("theme_type", -1));
        assertEquals(1, LockScreenSettings.getGuideAppearCount(GuideType.TYPE_NEW_THEME_GUIDE));
    }

    @Test
    public void dailyWallpaperCardTurnsOnTheDailyChangerAndSetsTheWallpaper() throws Exception {
        LockScreenSettings.setDailyWallpaperType(2);
        DailyWallpaperGuide card = new DailyWallpaperGuide();

        card.onOpen();
        assertEquals(1, LockScreenSettings.getDailyWallpaperType());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> "com.jalmelor.lockscreen.DAILY_WALLPAPER_CHANGE".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().get();
        assertEquals(tomorrow.getTimeInMillis() / 1000, daily.getTriggerAtMs() / 1000);
        StubServerRule.idleMainUntil(() -> LockScreenSettings.getDailyWallpaperChangedTime() > 0);

        card.onDismiss();
        assertEquals(2, LockScreenSettings.getGuideAppearCount(GuideType.TYPE_DAILY_WALLPAPER_GUIDE));
    }

    @Test
    public void adCardHidesItsAdOnOpenAndOnDismissShowsItAndLeavesTheList() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start made the card's ad view before the ad library had the placement.
        ReflectionHelpers.setField(AdManager.getInstance(), "adView", null);
        ReflectionHelpers.setField(AdManager.getInstance(), "adGuide", null);
        AdManager.getInstance().init();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        AdGuide card = ChargingManager.getInstance().getAdGuide();
        View ad = card.getAd().decorateView(app, new FrameLayout(app), null);
        LockScreenSettings.setSpeedCharging(true);
        NotificationListManager.getInstance().setChargingEnabled(true);
        assertTrue(NotificationListManager.getInstance().getCards().contains(card));

        card.onOpen();
        assertEquals(View.GONE, ad.getVisibility());
        card.onDismiss();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertFalse(NotificationListManager.getInstance().getCards().contains(card));
    }
}
