package com.jalmelor.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app on Robolectric as a user would: the server stand-in runs, the app boots from its manifest, the
 * launcher activity opens and its button turns the locker on, then the screen goes off and the lock screen shows.
 * Each screen is written to target/run/*.png. Run it with the README's start command; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    private static final File OUT = new File("target/run");

    @Test
    public void run() throws Exception {
        server.StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(app).grantPermissions(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
            // Robolectric answers the app's bind of its own DataSyncService with no binder: hand it the service's one.
            IBinder sync = Robolectric.setupService(DataSyncService.class).onBind(DataSyncService.createIntent());
            for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                if (connection.getClass().getEnclosingClass() == DataSyncClient.class) {
                    connection.onServiceConnected(new ComponentName(app, DataSyncService.class), sync);
                }
            }

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity launcher = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().visible().get();
            idle(1000);
            save(launcher.getWindow().getDecorView(), "launcher");

            View enable = launcher.findViewById(com.screen.lock.theme.wallpaper.R.id.promote_page_ok);
            if (enable != null) {
                enable.performClick();
            }
            Intent service = shadowOf(app).getNextStartedService();
            Robolectric.buildService(LockService.class, service != null ? service : LockService.createServiceIntent())
                    .create().startCommand(0, 1);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity settings = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().visible().get();
                idle(1000);
                save(settings.getWindow().getDecorView(), "settings");
            }

            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle(3000);
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                    app.getSystemService(Application.WINDOW_SERVICE))).getViews();
            if (windows.isEmpty()) {
                throw new AssertionError("no lock screen window after the screen went off");
            }
            save(windows.get(windows.size() - 1), "lockscreen");
        } finally {
            server.StubServer.stop();
        }
    }

    /** Runs the main looper for the given time, in real time too, so the app's worker threads (HTTP, files) finish. */
    private static void idle(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void save(View view, String name) throws Exception {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        OUT.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + new File(OUT, name + ".png"));
    }
}
