/*
 * Runs the main looper's queued tasks for tests. idle() runs what is queued now. waitFor() sleeps
 * 10 ms and idles in turn until the condition holds, for at most 500 rounds (about 5 s). It then
 * checks once more and fails with the recorded engine calls in the message.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.host.NativeCalls;

import java.util.function.BooleanSupplier;

/**
 * The app's main looper in tests: replies from the stand-in servers arrive from other threads and
 * are handed to the main looper, so a test idles it until what it waits for holds.
 */
public final class MainLooper {

    private MainLooper() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("engine calls: " + NativeCalls.calls, done.getAsBoolean());
    }
}
