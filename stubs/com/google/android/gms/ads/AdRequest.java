/*
 * Stand-in for the ad service's AdRequest (no ad server here): an empty request.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
