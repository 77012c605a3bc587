/*
 * Stand-in for the ad service's InterstitialAd. There is no ad server here: it never reports
 * an ad loaded, so nothing is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener. */
    public void a(AdListener listener) {
    }

    /** Loads an ad. */
    public void a(AdRequest request) {
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad. */
    public void b() {
    }
}
