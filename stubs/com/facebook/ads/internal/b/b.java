/*
 * Stand-in for the ad SDK's viewability test configuration (the ad SDK is not rebuilt here),
 * written from its callers a.java and d.java.
 */
package com.facebook.ads.internal.b;

public class b {
    /** The visibility threshold, a fraction of the view's area. */
    public final double b_3;
    /** The time limit in milliseconds; negative for none. */
    public final double c;
    /** The contiguous viewable time in milliseconds that passes the test. */
    public final double d;
    /** Whether a drop below the threshold restarts the contiguous time. */
    public final boolean e;

    public b(double threshold, double timeLimit, double viewableTime, boolean restartOnDrop) {
        b_3 = threshold;
        c = timeLimit;
        d = viewableTime;
        e = restartOnDrop;
    }

    /** Receives a finished test's outcome; the ad SDK's owner of the test overrides it. */
    public void a(boolean complete, boolean passed, c stats) {
    }
}
