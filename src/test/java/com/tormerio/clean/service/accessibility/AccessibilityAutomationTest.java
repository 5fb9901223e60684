package com.tormerio.clean.service.accessibility;

import static com.tormerio.clean.CleanTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.clean.CleanManager;
import com.tormerio.clean.CleanTestSupport;
import com.tormerio.clean.IAccessibilityListener;
import com.tormerio.clean.scan.CleanServiceClient;
import com.tormerio.clean.service.accessibility.forcestop.ForceStopAutomator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Force stop and cache clearing through the accessibility service: the Settings screens are given
 * as node trees, and the automators press the buttons and report each app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CleanTestSupport.NodeLookupShadow.class})
public class AccessibilityAutomationTest {
    private Application app;
    private ServiceController<AccessibilityKillService> controller;
    private AccessibilityKillService service;

    @Before
    public void setUp() {
        app = CleanTestSupport.setUp();
        controller = Robolectric.buildService(AccessibilityKillService.class).create();
        service = controller.get();
        service.onServiceConnected();
    }

    @Test
    public void forceStopPressesForceStopAndOkForEachApp() {
        Recorder recorder = new Recorder();
        CleanManager.getInstance().forceStopTask.setListener(recorder);
        CleanManager.getInstance().forceStopTask.startScan(new ArrayList<>(Arrays.asList("com.stop.one", "com.stop.two")));

        awaitDetailsPage("com.stop.one");
        // A second start while the run goes on is ignored.
        CleanServiceClient.getInstance().forceStopApps(new ArrayList<>(Arrays.asList("com.stop.other")), null);
        AccessibilityNodeInfo forceStop = node("com.android.settings:id/force_stop_button", "Force stop", true);
        send(window(forceStop));
        AccessibilityNodeInfo ok = node("android:id/button1", "OK", true);
        send(window(ok));
        awaitDetailsPage("com.stop.two");
        // An app that is already stopped has its button disabled: it counts as done.
        AccessibilityNodeInfo stopped = node("com.android.settings:id/force_stop_button", "Force stop", false);
        send(window(stopped));
        waitUntil(() -> recorder.finished);

        assertEquals(Arrays.asList("1/2 com.stop.one", "2/2 com.stop.two"), recorder.events);
        assertTrue(clicked(forceStop));
        assertTrue(clicked(ok));
        assertEquals(0, shadow(stopped).getPerformedActions().size());
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void clearCacheOpensStorageAndPressesClearCache() {
        Recorder recorder = new Recorder();
        CleanManager.getInstance().clearCacheTask.setListener(recorder);
        CleanManager.getInstance().clearCacheTask.startScan(new ArrayList<>(Arrays.asList("com.cache.one")));

        awaitDetailsPage("com.cache.one");
        AccessibilityNodeInfo notifications = node(null, null, true);
        shadow(notifications).addChild(node("android:id/title", "Notifications", true));
        AccessibilityNodeInfo storage = node(null, null, true);
        shadow(storage).addChild(node("android:id/title", "Storage & cache", true));
        send(window(notifications, storage));
        AccessibilityNodeInfo clearStorage = node("com.android.settings:id/button", "Clear storage", true);
        AccessibilityNodeInfo clearCache = node("com.android.settings:id/button", "Clear cache", true);
        send(window(clearStorage, clearCache));
        waitUntil(() -> recorder.finished);

        assertEquals(Arrays.asList("1/1 com.cache.one"), recorder.events);
        assertTrue(clicked(storage));
        assertTrue(clicked(clearCache));
        assertEquals(0, shadow(clearStorage).getPerformedActions().size());
    }

    @Test
    public void automatorReportsAnAppDoneOrFailed() {
        ForceStopAutomator automator = new ForceStopAutomator();
        service.setAutomator(automator);
        ListenerRecorder done = new ListenerRecorder();
        automator.launch("com.app.done", done);
        send(window(node("com.android.settings:id/force_stop_button", "Force stop", false)));
        assertEquals(Arrays.asList("finished"), done.events);

        // No Settings screen comes: the run fails after 10 s.
        ListenerRecorder timedOut = new ListenerRecorder();
        automator.launch("com.app.none", timedOut);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("Time out"), timedOut.events);

        // Another app stays on top (a locked screen): the run fails after 5 s.
        ListenerRecorder locked = new ListenerRecorder();
        automator.launch("com.app.locked", locked);
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.systemui");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(node(null, null, true));
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("can't open setting,is locked?"), locked.events);
    }

    @Test
    public void forceStopWithTheAccessibilityServiceOffReportsAnError() {
        controller.destroy();
        assertNull(AccessibilityKillService.getInstance());
        Recorder recorder = new Recorder();
        CleanManager.getInstance().forceStopTask.setListener(recorder);
        CleanManager.getInstance().forceStopTask.startScan(new ArrayList<>(Arrays.asList("com.off.one")));
        waitUntil(() -> !recorder.events.isEmpty());

        assertEquals(Arrays.asList("error accessibility service is off"), recorder.events);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void awaitDetailsPage(String pkg) {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + pkg, intent.getDataString());
    }

    private void send(AccessibilityNodeInfo root) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName("com.android.settings");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AccessibilityNodeInfo node(String id, String text, boolean enabled) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(id);
        node.setText(text);
        node.setEnabled(enabled);
        node.setClassName(id != null && id.contains("button") ? "android.widget.Button" : "android.widget.TextView");
        return node;
    }

    private static AccessibilityNodeInfo window(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = node(null, null, true);
        for (AccessibilityNodeInfo child : children) {
            shadow(root).addChild(child);
        }
        return root;
    }

    private static ShadowAccessibilityNodeInfo shadow(AccessibilityNodeInfo node) {
        return Shadow.extract(node);
    }

    private static boolean clicked(AccessibilityNodeInfo node) {
        return shadow(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    private static class Recorder implements CleanManager.AccessibilityCallback {
        final List<String> events = new ArrayList<>();
        boolean finished;

        @Override
        public void onWindowChanged(String pkg) {
            events.add("error " + pkg);
        }

        @Override
        public void onProgress(int count, int total, String pkg) {
            events.add(count + "/" + total + " " + pkg);
        }

        @Override
        public void onFinished() {
            finished = true;
        }
    }

    private static class ListenerRecorder extends IAccessibilityListener.AccessibilityListenerStub {
        final List<String> events = new ArrayList<>();

        @Override
        public void onWindowChanged(String msg) {
            events.add(msg);
        }

        @Override
        public void onProgress(int count, int total, String pkg) {
        }

        @Override
        public void onFinished() {
            events.add("finished");
        }
    }
}
