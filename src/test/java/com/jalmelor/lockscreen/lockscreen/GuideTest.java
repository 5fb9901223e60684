package com.jalmelor.lockscreen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.charging.AdManager;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingItemLayout;
import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.lockscreen.guide.BaseGuide;
import com.jalmelor.lockscreen.lockscreen.guide.GuideConfigKey;
import com.jalmelor.lockscreen.lockscreen.guide.GuideManager;
import com.jalmelor.lockscreen.lockscreen.guide.GuideType;
import com.jalmelor.lockscreen.lockscreen.guide.LightScrollerGuide;
import com.jalmelor.lockscreen.lockscreen.guide.MusicInfo;
import com.jalmelor.lockscreen.lockscreen.view.MusicControlFrame;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.screen.lock.theme.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Guide cards and their actions, the low-battery helper, the music card and the
 * charging cards.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void eachGuideReadsItsOwnConfig() {
        assertEquals(6, BaseGuide.getCounterValue(GuideType.TYPE_LIGHT_SCROLLER, GuideConfigKey.TYPE_UNLOCK_TIMES));
        assertEquals(8, BaseGuide.getCounterValue(GuideType.TYPE_CHARGE_GUIDE_VIEW, GuideConfigKey.TYPE_UNLOCK_TIMES));
        assertEquals(3, BaseGuide.getCounterValue(GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE, GuideConfigKey.TYPE_AUTO_DISMISS_TIMES));
    }

    @Test
    public void lowBatteryOffersTheLightScrollerUntilItIsOpened() {
        GuideManager.getInstance().notifyLowBattery();
        assertEquals(GuideType.TYPE_LIGHT_SCROLLER, GuideManager.getInstance().getCurrentType());

        new LightScrollerGuide().onOpen();
        assertEquals(GuideType.TYPE_UNDEFINED, GuideManager.getInstance().getCurrentType());
    }

    @Test
    public void musicFrameShowsTheTrackAndSendsMediaKeysToThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        MusicControlFrame frame = (MusicControlFrame) LayoutInflater.from(app).inflate(R.layout.lock_screen_music_frame, null);
        Notification notification = new Notification.Builder(app, "music")
                .setContentTitle("Song").setSmallIcon(android.R.drawable.ic_media_play).build();
        MusicInfo info = new MusicInfo("com.example.player", notification);
        info.title = "Song";
        info.controlType = MusicControlFrame.ControlMode.MEDIA_BUTTON_WITH_PACKAGE_NAME;

        frame.setMusicNotificationInfo(info);
        frame.findViewById(R.id.music_control_unpack_next).performClick();

        assertEquals("Song", ((TextView) frame.findViewById(R.id.music_content_unpack_title)).getText().toString());
        Intent key = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, key.getAction());
        assertEquals("com.example.player", key.getPackage());
    }

    @Test
    public void musicFrameSecondPlayTapBeforeThePollShowsPlayAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MusicControlFrame frame = (MusicControlFrame) LayoutInflater.from(app).inflate(R.layout.lock_screen_music_frame, null);
        Notification notification = new Notification.Builder(app, "music")
                .setContentTitle("Song").setSmallIcon(android.R.drawable.ic_media_play).build();
        MusicInfo info = new MusicInfo("com.example.player", notification);
        info.controlType = MusicControlFrame.ControlMode.MEDIA_BUTTON_WITH_PACKAGE_NAME;
        frame.setMusicNotificationInfo(info);
        ImageView play = frame.findViewById(R.id.music_control_unpack_playpause);

        play.performClick();
        Thread.sleep(600); // the tap debounce reads the wall clock
        play.performClick();

        assertEquals(R.drawable.music_control_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chargingAdCardIsOfferedOnceTheAdLoads() {
        // The app's start made the card's ad view before the ad library had the placement.
        ReflectionHelpers.setField(AdManager.getInstance(), "adView", null);
        ReflectionHelpers.setField(AdManager.getInstance(), "adGuide", null);
        AdManager.getInstance().init();
        idle(10000);

        assertNotNull(ChargingManager.getInstance().getAdGuide());
        assertEquals(GuideType.TYPE_AD_VIEW, ChargingManager.getInstance().getAdGuide().getType());
        // The singleton would hand this card to later tests' lock screens.
        ReflectionHelpers.setField(AdManager.getInstance(), "adView", null);
        ReflectionHelpers.setField(AdManager.getInstance(), "adGuide", null);
    }

    @Test
    public void chargingCardCollapsesAndExpandsOnTap() {
        ChargingItemLayout card = new ChargingItemLayout(RuntimeEnvironment.getApplication());
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 145));

        card.performClick();
        idle(1000);
        assertEquals(DisplayUtils.dpToPx(card.getContext(), 63), card.getLayoutParams().height);

        card.performClick();
        idle(1000);
        assertEquals(DisplayUtils.dpToPx(card.getContext(), 145), card.getLayoutParams().height);
    }

    @Test
    public void closeSystemLockGuideOpensThePasswordScreenThenTheAppPasswordPage() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CloseSysLockGuideActivity.class)
                .putExtra("START_FROM", "from_lockscreen_guide");
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(CloseSysLockGuideActivity.class, start).create().get());

        Intent passwordScreen = activity.getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, passwordScreen.getAction());

        activity.receiveResult(passwordScreen, Activity.RESULT_OK, null);
        idle(1000);
        Intent next = activity.getNextStartedActivity();
        assertEquals(SettingMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("page_index", -1));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
