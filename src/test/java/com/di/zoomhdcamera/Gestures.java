/*
 * Test helpers that build multi-pointer MotionEvents from flat x,y lists and send them into a
 * view's window. touch shifts each point by the view's position in the window and dispatches from
 * the root view, so the window's own routing decides which view receives the touch.
 */
package com.di.zoomhdcamera;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Touches given in a view's own coordinates, dispatched through its window. */
public class Gestures {
    /**
     * Pointer index 1 is packed above the action bits, which marks these as the second pointer
     * going down or up.
     */
    public static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    public static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    public static MotionEvent event(int action, float... xy) {
        // Each pointer takes two values, x then y, and integer division drops an odd trailing
        // value; five values give two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, x and y precision are 1, and the rest is
        // zero.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    public static void touch(View view, int action, float... xy) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float[] inWindow = xy.clone();
        for (int i = 0; i < inWindow.length; i++) {
            // Even indices are x and get the view's left offset, odd ones are y and get its top,
            // so a point (10, 5) in a view at (0, 100) becomes (10, 105).
            inWindow[i] += location[i % 2];
        }
        view.getRootView().dispatchTouchEvent(event(action, inWindow));
    }
}
