package com.telrara;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper while the app's own threads (loaders, HTTP) finish their work. */
public final class Looping {
    private Looping() {
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls at most 200 times. Each round moves the main looper 50 ms ahead and sleeps 20 ms of
     * real time so other threads can run. The check after the loop lets a final success pass.
     */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle(50);
            Thread.sleep(20);
        }
        if (!done.call())
            throw new AssertionError("timed out");
    }
}
