package com.di.zoomhdcamera;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Lets worker threads and the main looper run until a condition holds. */
public class Wait {
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            // Runs main-looper work due within 25 ms, then sleeps 25 ms so worker threads can go
            // on. 400 rounds give at most about 10 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("Timed out");
    }
}
