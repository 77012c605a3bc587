/*
 * Stand-in for the ad SDK's viewability statistics (the ad SDK is not rebuilt here), written from
 * its callers a.java and d.java. Times come from the clock between samples.
 */
package com.facebook.ads.internal.b;

import android.os.SystemClock;

import java.io.Serializable;

public class c implements Serializable {
    private final double threshold;
    private long lastSampleTime;
    private double elapsed;
    private double contiguous;
    private double activeTime;

    public c() {
        this(0.5);
    }

    public c(double threshold) {
        this.threshold = threshold;
        lastSampleTime = SystemClock.elapsedRealtime();
    }

    /** Starts the clock. */
    public void a() {
        lastSampleTime = SystemClock.elapsedRealtime();
    }

    /** Adds a sample; the time since the last one counts as viewable when it is at the threshold. */
    public void a(double visibleFractionWithoutGeometry, double visibleFraction) {
        long now = SystemClock.elapsedRealtime();
        double delta = now - lastSampleTime;
        lastSampleTime = now;
        elapsed += delta;
        contiguous = visibleFraction >= threshold ? contiguous + delta : 0;
    }

    /** Adds active time. */
    public void b(double visibleFractionWithoutGeometry, double activeTimeDelta) {
        activeTime += activeTimeDelta;
    }

    /** The current figures. */
    public c b() {
        return this;
    }

    /** The elapsed time in milliseconds. */
    public double e() {
        return elapsed;
    }

    /** The current contiguous time at or above the threshold, in milliseconds. */
    public double f() {
        return contiguous;
    }
}
