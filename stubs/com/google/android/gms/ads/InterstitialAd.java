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
    public void setAdUnitId(String adUnitId) {
    }

    /** Sets the listener. */
    public void setAdListener(AdListener listener) {
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad. */
    public void show() {
    }
}
