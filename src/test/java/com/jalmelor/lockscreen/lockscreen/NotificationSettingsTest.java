package com.jalmelor.lockscreen.lockscreen;

import static com.jalmelor.lockscreen.lockscreen.NotificationCardsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.DataSyncService;
import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.setting.AppsSelectActivity;
import com.jalmelor.lockscreen.setting.FirstLaunchActivity;
import com.jalmelor.lockscreen.setting.NotificationActivity;
import com.jalmelor.lockscreen.setting.NotificationListeningService;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The notification settings: NotificationActivity's switches and access grant, and the apps
 * chosen in AppsSelectActivity, as the lock screen's cards follow them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NotificationSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LockService> lockService;

    @Before
    public void setUp() {
        // No ad fills here, so the charging ad card stays out of the list.
        com.google.android.gms.ads.doubleclick.PublisherAdRequest.answer = 3;
    }

    @After
    public void tearDown() throws Exception {
        NotificationCardsTest.hideLockScreen(lockService);
    }

    private static List<String> shownTexts(int id) {
        ListView list = NotificationCardsTest.panel().listView;
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void switchesAreSavedAndTakeEffectOnTheLockScreen() throws Exception {
        NotificationListeningService listener = NotificationCardsTest.bindListener(app);
        NotificationCardsTest.installApp("com.example.chat", "Chat");
        AppListManager.getInstance().addNotifyPackage("com.example.chat");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        activity.findViewById(R.id.notification_privacy_protection).performClick();
        activity.findViewById(R.id.notification_auto).performClick();
        assertTrue(LockScreenSettings.isNotificationPrivacyProtectionEnabled());
        assertFalse(LockScreenSettings.isNotificationWakeupScreenEnabled());

        lockService = NotificationCardsTest.showLockScreen(app);
        NotificationCardsTest.screenOffWithFreshSettingManager(app);
        NotificationCardsTest.post(listener, "com.example.chat", 1, "Secret", System.currentTimeMillis() + 1000, 0);
        idle(3000);
        assertEquals(List.of("Chat"), shownTexts(R.id.title));
        assertEquals(List.of(app.getString(R.string.notification_privacy_protection_text)), shownTexts(R.id.text));
        assertNull(ShadowPowerManager.getLatestWakeLock());

        activity.findViewById(R.id.notification_on_screen).performClick();
        NotificationCardsTest.post(listener, "com.example.chat", 2, "Later", System.currentTimeMillis() + 2000, 0);
        idle(3000);
        assertEquals(View.GONE, NotificationCardsTest.panel().listView.getVisibility());
    }

    @Test
    public void withoutAccessTheRowsAreDisabledAndTheGrantOpensTheSettingsThenComesBack() throws Exception {
        NotificationCardsTest.freshNotificationListManager(app);
        // The settings screens reach the main process's state through DataSyncService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataSyncService.class),
                Robolectric.setupService(DataSyncService.class).onBind(DataSyncService.createIntent()));
        Field client = DataSyncClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        DataSyncClient.init(app);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0.5f, activity.findViewById(R.id.notification_auto).getAlpha(), 0);

        dialog.findViewById(R.id.guide_notification_btn).performClick();
        idle(1000);
        ShadowActivity.IntentForResult grant = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", grant.intent.getAction());
        assertEquals(2000, grant.requestCode);

        ComponentName component = new ComponentName(app, NotificationListeningService.class);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", component.flattenToString());
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("enabled_notification_listeners"), null);
        idle(1000);
        List<String> started = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            started.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        // Newest first: the settings hub, then this screen on top of it, after the system's screen.
        assertEquals(List.of(NotificationActivity.class.getName(), SettingMainActivity.class.getName(),
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), started);
    }

    @Test
    public void aGrantAfterARevokeOpensTheChosenScreenAgain() throws Exception {
        NotificationCardsTest.freshNotificationListManager(app);
        String listener = new ComponentName(app, NotificationListeningService.class).flattenToString();
        for (String access : new String[] {listener, "", listener}) {
            if (!access.isEmpty()) {
                NotificationListManager.getInstance().setLaunchMode(1);
            }
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", access);
            app.getContentResolver().notifyChange(Settings.Secure.getUriFor("enabled_notification_listeners"), null);
            idle(1000);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(access.isEmpty() ? null : FirstLaunchActivity.class.getName(),
                    started == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void appsChosenInAppsSelectAreTheOnesWhoseCardsShow() throws Exception {
        NotificationListeningService listener = NotificationCardsTest.bindListener(app);
        NotificationCardsTest.installApp("com.example.mail", "Mail");
        AppsSelectActivity activity = Robolectric.buildActivity(AppsSelectActivity.class).setup().get();
        RecyclerView apps = activity.findViewById(R.id.select_apps_recycler);
        View mailRow = null;
        for (long end = System.currentTimeMillis() + 10000; mailRow == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            for (int i = 0; i < apps.getChildCount(); i++) {
                // An app with no label resource is listed under its package name.
                if ("com.example.mail".contentEquals(((TextView) apps.getChildAt(i).findViewById(R.id.app_name)).getText())) {
                    mailRow = apps.getChildAt(i);
                }
            }
        }
        mailRow.performClick();

        lockService = NotificationCardsTest.showLockScreen(app);
        NotificationCardsTest.post(listener, "com.example.mail", 1, "Hello", System.currentTimeMillis() + 1000, 0);
        idle(3000);
        assertEquals(List.of("Hello"), shownTexts(R.id.title));

        mailRow.performClick();
        assertEquals(List.of(), NotificationListManager.getInstance().getCards());
    }
}
