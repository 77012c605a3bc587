/*
 * Stand-in for the ad service's AdListener (no ad server here): callbacks that are never called,
 * since no ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
