package com.jalmelor.lockscreen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalmelor.lockscreen.AppListManager;
import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.lockscreen.guide.ChargeGuide;
import com.jalmelor.lockscreen.lockscreen.guide.GuideManager;
import com.jalmelor.lockscreen.lockscreen.guide.GuideType;
import com.jalmelor.lockscreen.lockscreen.guide.LightScrollerGuide;
import com.jalmelor.lockscreen.lockscreen.guide.RemindThemeGuide;
import com.jalmelor.lockscreen.lockscreen.view.MainFrame;
import com.jalmelor.lockscreen.lockscreen.view.MusicControlFrame;
import com.jalmelor.lockscreen.lockscreen.view.NotificationPanel;
import com.jalmelor.lockscreen.lockscreen.view.UnlockFrame;
import com.jalmelor.lockscreen.setting.NotificationListeningService;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.util.AppUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.LockScreenSettings;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.commons.notificationcenter.NotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Notification cards and guide cards on the lock screen: the listener service as the system binds it
 * feeds NotificationListManager, whose cards the lock screen's list shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NotificationCardsTest {
    static final String CHAT = "com.example.chat";
    private Application app;
    private ServiceController<LockService> lockService;
    private NotificationListeningService listener;
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        timeZone = TimeZone.getDefault();
        // No ad fills here, so the charging ad card stays out of the list.
        com.google.android.gms.ads.doubleclick.PublisherAdRequest.answer = 3;
        listener = bindListener(app);
        installApp(CHAT, "Chat");
        AppListManager.getInstance().addNotifyPackage(CHAT);
        lockService = showLockScreen(app);
    }

    /** Installs an app with a launcher activity. */
    static void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    /** Runs LockService and turns the screen off, so that the lock screen shows. */
    static ServiceController<LockService> showLockScreen(Application app) throws Exception {
        hideLockScreen(null);
        LockScreenController.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        LockScreenSettings.setScreenLockerEnabled(true);
        ServiceController<LockService> lockService = Robolectric.buildService(LockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1000);
        shadowOf(app).clearNextStartedActivities();
        return lockService;
    }

    @After
    public void tearDown() throws Exception {
        hideLockScreen(lockService);
        TimeZone.setDefault(timeZone);
    }

    /**
     * Stops LockService and forgets the controller, so that the next test's app start makes its own
     * (the controller keeps the context of the app that made it).
     */
    static void hideLockScreen(ServiceController<LockService> lockService) throws Exception {
        if (lockService != null) {
            lockService.destroy();
        }
        Field controller = LockScreenController.class.getDeclaredField("instance");
        controller.setAccessible(true);
        controller.set(null, null);
    }

    /**
     * Grants notification access and binds the listener as the system does; the app's own bind
     * gets its in-process binder. The manager is made afresh, as in a new process.
     */
    static NotificationListeningService bindListener(Application app) throws Exception {
        ComponentName component = new ComponentName(app, NotificationListeningService.class);
        NotificationListeningService service = Robolectric.buildService(NotificationListeningService.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setComponent(component)).create().bind().get();
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(app, NotificationListeningService.class)));
        freshNotificationListManager(app);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", component.flattenToString());
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("enabled_notification_listeners"), null);
        idle(100);
        return service;
    }

    /**
     * The managers as a new process has them (the app's start ran in an earlier test's app): no
     * guide pending, and the notification manager made for this app.
     */
    static void freshNotificationListManager(Application app) throws Exception {
        GuideManager.getInstance().markGuideFinished();
        Field instance = NotificationListManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        NotificationListManager.create(app);
    }

    /** The system posts a notification to the listener. */
    static StatusBarNotification post(NotificationListeningService listener, String pkg, int id, String title,
                                      long when, int flags) {
        Context app = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(app, "c").setContentTitle(title)
                .setContentText(title + " text").setSmallIcon(android.R.drawable.ic_dialog_info).setWhen(when)
                .setContentIntent(PendingIntent.getActivity(app, id,
                        new Intent(Intent.ACTION_VIEW).setPackage(pkg).putExtra("id", id), PendingIntent.FLAG_IMMUTABLE))
                .build();
        notification.flags |= flags;
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, when);
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        return sbn;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private StatusBarNotification post(int id, String title, int flags) {
        return post(listener, CHAT, id, title, System.currentTimeMillis() + id * 1000L, flags);
    }

    static NotificationPanel panel() {
        return LockScreenTest.find(MainFrame.class).recentAppsView;
    }

    /** The titles the list's rows show, top first. */
    static List<String> shownTitles() {
        ListView list = panel().listView;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            titles.add(title == null ? null : title.getText().toString());
        }
        return titles;
    }

    private List<String> activeKeys() {
        List<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    /** The notifications whose content intents started an activity. */
    private List<Integer> openedContents() {
        List<Integer> ids = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                ids.add(i.getIntExtra("id", -1));
            }
        }
        return ids;
    }

    private static void touch(View list, int action, long downTime, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + (action == MotionEvent.ACTION_DOWN ? 0 : 100), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tapRow(int row) {
        ListView list = panel().listView;
        View child = list.getChildAt(row);
        long now = SystemClock.uptimeMillis();
        float y = child.getTop() + child.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, now, 40, y);
        touch(list, MotionEvent.ACTION_UP, now, 40, y);
        idle(2000);
    }

    private static void swipeRowLeft(int row) {
        ListView list = panel().listView;
        View child = list.getChildAt(row);
        long now = SystemClock.uptimeMillis();
        float y = child.getTop() + child.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, now, 380, y);
        for (int x = 340; x >= 40; x -= 60) {
            touch(list, MotionEvent.ACTION_MOVE, now, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, now, 40, y);
        idle(3000);
    }

    private void enterPin(String pin) {
        UnlockFrame unlockFrame = LockScreenTest.find(UnlockFrame.class);
        int[] digits = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char c : pin.toCharArray()) {
            unlockFrame.findViewById(digits[c - '0']).performClick();
        }
        idle(2000);
    }

    @Test
    public void postedAndRemovedNotificationsShowNewestFirst() {
        post(1, "Old", 0);
        StatusBarNotification newer = post(2, "New", 0);
        idle(3000);
        assertEquals(List.of("New", "Old"), shownTitles());

        listener.cancelNotification(newer.getKey()); // the system drops it, then tells the listener
        listener.onNotificationRemoved(newer);
        idle(3000);
        assertEquals(List.of("Old"), shownTitles());
    }

    /** Within the two-second cool-down the newest change decides the sync, here the removal. */
    @Test
    public void aCardRemovedRightAfterAnUnchosenAppPostsGoesAway() {
        post(1, "Old", 0);
        StatusBarNotification newer = post(2, "New", 0);
        idle(3000);

        post(listener, "com.example.other", 3, "Other", System.currentTimeMillis() + 3000, 0);
        listener.cancelNotification(newer.getKey());
        listener.onNotificationRemoved(newer);
        idle(3000);
        assertEquals(List.of("Old"), shownTitles());
    }

    @Test
    public void ongoingNoClearAndUnchosenAppsAreLeftOut() {
        post(1, "Ongoing", Notification.FLAG_ONGOING_EVENT);
        post(2, "NoClear", Notification.FLAG_NO_CLEAR);
        post(listener, "com.example.other", 3, "Other", System.currentTimeMillis() + 3000, 0);
        post(4, "Shown", 0);
        idle(3000);

        assertEquals(List.of("Shown"), shownTitles());
    }

    @Test
    public void swipingACardAwayCancelsItsNotification() {
        post(1, "Old", 0);
        StatusBarNotification newer = post(2, "New", 0);
        idle(3000);

        swipeRowLeft(0);

        assertEquals(List.of("Old"), shownTitles());
        assertFalse(activeKeys().contains(newer.getKey()));
        assertEquals(1, activeKeys().size());
    }

    @Test
    public void tappingACardOpensItsContentAndUnlocks() {
        post(1, "Old", 0);
        post(2, "New", 0);
        idle(3000);

        tapRow(1);

        assertEquals(List.of(1), openedContents());
        assertFalse(LockScreenController.getInstance().isShowing());
        assertEquals(1, activeKeys().size());
    }

    @Test
    public void withAPinTheCardOpensOnlyAfterTheRightPin() {
        LockScreenSettings.setPasswordType(1);
        LockScreenSettings.setGesturePassword(AppUtils.md5(LockScreenSettings.getPasswordPrefix() + "1234"));
        LockScreenController.getInstance().setFlag(false);
        idle(2000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(2000);
        shadowOf(app).clearNextStartedActivities();
        post(1, "Only", 0);
        idle(3000);

        tapRow(0);
        enterPin("0000");
        assertEquals(List.of(), openedContents());
        assertTrue(LockScreenController.getInstance().isShowing());

        enterPin("1234");
        assertEquals(List.of(1), openedContents());
        assertFalse(LockScreenController.getInstance().isShowing());
    }

    @Test
    public void anInboxCardShowsItsLinesAsItsText() {
        Notification notification = new Notification.Builder(app, "c").setContentTitle("Inbox")
                .setStyle(new Notification.InboxStyle().addLine("First").addLine("Second"))
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        StatusBarNotification sbn = new StatusBarNotification(CHAT, CHAT, 1, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        idle(3000);

        TextView text = panel().listView.getChildAt(0).findViewById(R.id.text);
        assertEquals("First\nSecond", text.getText().toString());
    }

    /** A music app posts its track in its notification's RemoteViews. */
    private void postMusic(String title, String text) {
        RemoteViews content = new RemoteViews(app.getPackageName(), R.layout.notification_item);
        content.setTextViewText(R.id.title, title);
        content.setTextViewText(R.id.text, text);
        Notification notification = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_media_play).build();
        notification.contentView = content;
        StatusBarNotification sbn = new StatusBarNotification("com.spotify.music", "com.spotify.music", 1, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
    }

    @Test
    public void aMusicAppsNotificationShowsTheMusicFrameWhoseButtonsSendMediaKeys() {
        postMusic("Song", "Singer");
        idle(1000);

        MusicControlFrame frame = LockScreenTest.find(MusicControlFrame.class);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals("Song", ((TextView) frame.findViewById(R.id.music_content_unpack_title)).getText().toString());
        assertEquals("Singer", ((TextView) frame.findViewById(R.id.music_content_unpack_text)).getText().toString());
        assertNotNull(((ImageView) frame.findViewById(R.id.music_image_cover)).getDrawable());
        frame.findViewById(R.id.music_control_unpack_next).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent key = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, key.getAction());
        assertEquals("com.spotify.music", key.getPackage());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.<KeyEvent>getParcelableExtra(Intent.EXTRA_KEY_EVENT).getKeyCode());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneTheMusicFramePacksBesideCardsAndScrollsWhenAlone() {
        post(1, "Rowan", 0);
        post(2, "Mika", 0);
        idle(3000);
        postMusic("Harbor Lights", "The Quiet Pines");
        idle(4000);

        MusicControlFrame frame = LockScreenTest.find(MusicControlFrame.class);
        assertEquals(DisplayUtils.dpToPx(app, 63), frame.getHeight());
        ListView list = panel().listView;
        assertEquals(2, list.getChildCount());
        assertTrue(list.getHeight() > 0);
        Rect shown = new Rect();
        View packPlay = frame.findViewById(R.id.music_control_pack_playpause);
        assertTrue(packPlay.getGlobalVisibleRect(shown));
        assertEquals(packPlay.getHeight(), shown.height());
        assertEquals(255, ((ImageView) packPlay).getImageAlpha());

        LockScreenTest.find(MainFrame.class).findViewById(R.id.image_clear_all).performClick();
        idle(4000);
        assertEquals(DisplayUtils.dpToPx(app, 350), frame.getHeight());
        View root = frame.getRootView();
        int[] at = new int[2];
        frame.getLocationOnScreen(at);
        long time = SystemClock.uptimeMillis();
        int y = at[1] + 150;
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 180, y, 0));
        for (int i = 0; i < 15; i++) {
            time += 10;
            y -= 15;
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 180, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 180, y, 0));
        idle(1000);
        View play = frame.findViewById(R.id.music_control_unpack_playpause);
        assertTrue(play.getGlobalVisibleRect(shown));
        assertEquals(play.getHeight(), shown.height());
    }

    @Test
    public void clearAllClearsEveryCardAndItsNotification() {
        assertEquals(View.GONE, LockScreenTest.find(MainFrame.class).findViewById(R.id.notification_clear_all).getVisibility());
        post(1, "One", 0);
        post(2, "Two", 0);
        post(3, "Three", 0);
        idle(3000);

        LockScreenTest.find(MainFrame.class).findViewById(R.id.image_clear_all).performClick();
        idle(4000);

        assertEquals(0, panel().getItemCount());
        assertEquals(0, activeKeys().size());
        assertEquals(View.GONE, panel().listView.getVisibility());
    }

    @Test
    public void aNewCardWakesTheScreen() throws Exception {
        screenOffWithFreshSettingManager(app);

        post(1, "Wake", 0);
        idle(1000);

        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Turns the screen off; the wake lock's manager is made afresh, as in a new process. */
    static void screenOffWithFreshSettingManager(Application app) throws Exception {
        Field manager = SystemSettingManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        SystemSettingManager.init(app);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
    }

    /** Sets the default zone so that the local hour is the given one. */
    private static void setHour(int hour) {
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private static void unlock(int times) {
        for (int i = 0; i < times; i++) {
            LockScreenSettings.incrementUnlockedTimes();
        }
    }

    @Test
    public void closeSystemLockCardOpensItsGuideAndUnlocks() {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        GuideManager.getInstance().markGuideFinished();
        unlock(4);
        NotificationCenter.postNotification("NOTIFICATION_REFRESH_REQUEST");
        idle(3000);

        panel().listView.getChildAt(0).findViewById(R.id.guide_item_button).performClick();
        idle(2000);

        Intent guide = shadowOf(app).getNextStartedActivity();
        if (DismissKeyguardActivity.class.getName().equals(guide.getComponent().getClassName())) {
            guide = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(CloseSysLockGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("from_lockscreen_guide", guide.getStringExtra("START_FROM"));
        assertFalse(LockScreenController.getInstance().isShowing());
        assertEquals(1, LockScreenSettings.getGuideAppearCount(GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE));
    }

    @Test
    public void guideWaitsFourUnlocksStaysUntilAutoDismissAndSkipsTheNight() {
        GuideManager guides = GuideManager.getInstance();
        guides.markGuideFinished();
        GuideManager.getInstance().notifyLowBattery();
        unlock(6);
        setHour(3);
        assertNull(guides.fetchGuide());

        setHour(12);
        LightScrollerGuide shown = (LightScrollerGuide) guides.fetchGuide();
        unlock(1); // AutoDismissTimes is 2
        assertEquals(shown, guides.fetchGuide());
        unlock(1);
        assertNull(guides.fetchGuide());
        assertEquals(GuideType.TYPE_UNDEFINED, GuideManager.getInstance().getCurrentType());
        assertEquals(1, LockScreenSettings.getGuideAppearCount(GuideType.TYPE_LIGHT_SCROLLER));
    }

    @Test
    public void speedChargingAndThemeGuidesDoWhatTheirCardsOffer() {
        new ChargeGuide().onOpen();
        assertTrue(LockScreenSettings.isSpeedCharging());
        new ChargeGuide().onAutoDismiss();
        assertFalse(LockScreenSettings.isSpeedCharging());
        assertEquals(2, LockScreenSettings.getGuideAppearCount(GuideType.TYPE_CHARGE_GUIDE_VIEW));

        new RemindThemeGuide().onOpen();
        idle(2000);
        Intent themes = shadowOf(app).getNextStartedActivity();
        if (DismissKeyguardActivity.class.getName().equals(themes.getComponent().getClassName())) {
            themes = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(SettingMainActivity.class.getName(), themes.getComponent().getClassName());
        assertEquals(1, themes.getIntExtra("page_index", -1));
        assertFalse(LockScreenController.getInstance().isShowing());
    }
}
