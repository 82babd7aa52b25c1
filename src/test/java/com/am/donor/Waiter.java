/*
 * Polls done() for up to ten seconds of wall time; each round moves the main looper 10 ms forward
 * and sleeps 10 ms so that real background threads also make progress, and an AssertionError is
 * thrown on timeout.
 */
package com.am.donor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * PAUSED looper mode: runs what background threads posted to the main looper until done() holds.
 * idleFor (not idle) also moves Robolectric's fake clock, so delayed messages on background
 * HandlerThreads (e.g. Picasso's 200 ms batch) become due too.
 */
public final class Waiter {
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
