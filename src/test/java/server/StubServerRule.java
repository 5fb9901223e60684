package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

/**
 * Starts the server stand-in (stubs/server) before each test and stops it after; waits for answers that reach the
 * paused main looper.
 */
public class StubServerRule extends ExternalResource {

    @Override
    protected void before() throws Exception {
        StubServer.start();
    }

    @Override
    protected void after() {
        StubServer.stop();
    }

    /** Runs the main looper until the condition holds (at most 10 s of real time). */
    public static void idleMainUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }
}
