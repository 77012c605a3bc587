/*
 * Stand-in for the ad SDK's view geometry helper (the ad SDK is not rebuilt here), written from
 * its caller a.java.
 */
package com.facebook.ads.internal.b;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class e {
    /** The fraction of the view's area that is on screen; 0 when it is not shown. */
    public static double a(View view, Context context) {
        Rect visible = new Rect();
        double area = (double) view.getWidth() * view.getHeight();
        if (!view.isShown() || area <= 0 || !view.getGlobalVisibleRect(visible)) {
            return 0;
        }
        return visible.width() * (double) visible.height() / area;
    }
}
