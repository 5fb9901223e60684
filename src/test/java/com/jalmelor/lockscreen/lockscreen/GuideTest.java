package com.jalmelor.lockscreen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.lockscreen.guide.BaseGuide;
import com.jalmelor.lockscreen.lockscreen.guide.GuideConfigKey;
import com.jalmelor.lockscreen.lockscreen.guide.GuideManager2;
import com.jalmelor.lockscreen.lockscreen.guide.GuideType;
import com.jalmelor.lockscreen.lockscreen.guide.LightScrollerGuide;
import com.jalmelor.lockscreen.lockscreen.guide.MusicInfo;
import com.jalmelor.lockscreen.lockscreen.charging.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * [G], [H] Guide cards, the low-battery helper, the music card and the charging ad card.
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
        GuideManager2.getInstance().notifyLowBattery();
        assertEquals(GuideType.TYPE_LIGHT_SCROLLER, GuideManager2.getInstance().getCurrentType());

        new LightScrollerGuide().onOpen();
        assertEquals(GuideType.TYPE_UNDEFINED, GuideManager2.getInstance().getCurrentType());
    }

    @Test
    public void musicInfoIsMadeFromAPlayersNotification() {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "music")
                .setContentTitle("Song").setSmallIcon(android.R.drawable.ic_media_play).build();

        MusicInfo info = new MusicInfo("com.example.player", notification);

        assertEquals("com.example.player", info.packageName);
    }

    @Test
    public void chargingAdCardIsOfferedOnceTheAdLoads() {
        AdManager.getInstance().init();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertNotNull(ChargingManager.getInstance().getAdGuide());
        assertEquals(GuideType.TYPE_AD_VIEW, ChargingManager.getInstance().getAdGuide().getType());
    }
}
