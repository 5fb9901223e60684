package com.jalmelor.lockscreen.lockscreen;

import static com.jalmelor.lockscreen.lockscreen.LockScreenTest.find;
import static com.jalmelor.lockscreen.lockscreen.LockScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.lockscreen.boost.CleanAppsAnimationView;
import com.jalmelor.lockscreen.lockscreen.guide.LightScrollerGuide;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.clean.CleanManager;
import com.tormerio.clean.CleanTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Clean apps from the lock screen: the cleaner's memory boost of the running apps, and the
 * animation up to its result.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenCleanAppsTest {
    private ServiceController<LockService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void cleanButtonBoostsTheRunningAppsAndShowsTheSavedTime() throws Exception {
        Application app = CleanTestSupport.setUp();
        LockScreenMainPageTest.allowTheLock(app);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String name : new String[] {"com.example.game", app.getPackageName()}) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, 300, new String[] {name});
            processes.add(process);
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
        service = Robolectric.buildService(LockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1000);

        CleanTestSupport.installApp("com.example.game", "Game", false, null);
        Drawable gameIcon = new ColorDrawable(Color.RED);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.game", gameIcon);

        new LightScrollerGuide().onOpen();
        idle(500);
        CleanAppsAnimationView cleanApps = find(CleanAppsAnimationView.class);
        // The panel shows the app that its clean stops.
        assertSame(gameIcon, ((ImageView) cleanApps.findViewById(R.id.iv_icon1)).getDrawable());
        cleanApps.findViewById(R.id.btn_clean).performClick();
        CleanTestSupport.waitUntil(() -> shadowOf(am).getBackgroundPackage() != null);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());

        idle(4000);
        TextView success = cleanApps.findViewById(R.id.tv_success);
        assertEquals(View.VISIBLE, success.getVisibility());
        assertEquals(1f, success.getAlpha(), 0.01f);
        assertTrue(success.getText().toString().matches(".*1[0-6].*"));
        assertEquals(255, ((ImageView) cleanApps.findViewById(R.id.iv_main_icon_success)).getImageAlpha());
        idle(1000);
        assertNull(find(CleanAppsAnimationView.class));
    }
}
