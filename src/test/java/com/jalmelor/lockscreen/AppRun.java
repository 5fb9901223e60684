package com.jalmelor.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.screen.lock.theme.wallpaper.R;
import com.tormerio.clean.service.BoostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app on Robolectric as a user would: the server stand-in runs, the app boots from its manifest, the
 * launcher activity opens and its button turns the locker on, then the screen goes off and the lock screen shows.
 * Each screen is written to target/run/*.png. Run it with the README's start command; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = ScreenLockApplication.class)
public class AppRun {
    private static final File OUT = new File("target/run");

    @Test
    public void run() throws Exception {
        server.StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The user has allowed the app to draw over other apps.
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW);
            // Robolectric answers the app's binds of its own services with no binder: hand it each service's one, to
            // DataSyncClient's bind made at the app's start and to the binds to come (BoostService: the clean and boost jobs).
            IBinder sync = Robolectric.setupService(DataSyncService.class).onBind(DataSyncService.createIntent());
            for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                if (connection.getClass().getEnclosingClass() == DataSyncClient.class) {
                    connection.onServiceConnected(new ComponentName(app, DataSyncService.class), sync);
                }
            }
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(DataSyncService.createIntent(),
                    new ComponentName(app, DataSyncService.class), sync);
            Intent boost = new Intent(app, BoostService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(boost, new ComponentName(app, BoostService.class),
                    Robolectric.setupService(BoostService.class).onBind(boost));

            Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "launcher");
            launcher.findViewById(R.id.promote_page_ok).performClick();
            Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            open(shadowOf(app).getNextStartedActivity(), "settings");

            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle(3000);
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                if (window instanceof LockScreenWindow) {
                    save(window, "lockscreen");
                    return;
                }
            }
            throw new AssertionError("no lock screen window after the screen went off");
        } finally {
            server.StubServer.stop();
        }
    }

    private static Activity open(Intent intent, String name) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
        idle(1000);
        save(activity.getWindow().getDecorView(), name);
        return activity;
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
