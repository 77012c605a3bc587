package ly.img.android.sdk.utils;

import android.view.MotionEvent;

/**
 * A MotionEvent seen through a view's scale and translation: a point x that is drawn at
 * (x + translationX) * scale is read back as x. The state of the current gesture (its start and
 * its last checkpoint) is kept across the events of that gesture.
 */
public class ScaledMotionEventWrapper {
    private static final long TAP_TIMEOUT = 300;
    private static final float TAP_SLOP = 10;

    /**
     * Static: every wrapper shares one gesture's state, whichever view made it.
     */
    private static float downX, downY;
    private static long downTime;
    private static int lastPointerCount;
    private static float checkpointX, checkpointY, checkpointSpread;

    private final MotionEvent event;
    private final float scale;
    private final float translationX;
    private final float translationY;
    private final boolean checkpoint;

    public ScaledMotionEventWrapper(MotionEvent event, float scale, float translationX, float translationY) {
        this.event = event;
        this.scale = scale;
        this.translationX = translationX;
        this.translationY = translationY;

        // Locked on the class because the fields it writes are static.
        synchronized (ScaledMotionEventWrapper.class) {
            // Only a down resets the start point and time, taken from the first pointer.
            if (isNewGesture()) {
                downX = getX(0);
                downY = getY(0);
                downTime = event.getEventTime();
            }
            // A change in pointer count also resets the checkpoint, because the centre shifts when
            // a finger is added or lifted; without this, getTransformDiff would report that shift
            // as movement.
            checkpoint = isNewGesture() || getPointerCount() != lastPointerCount;
            // Stored after the comparison above, which needs the previous event's count.
            lastPointerCount = getPointerCount();
            if (checkpoint) {
                checkpointX = getCenterX();
                checkpointY = getCenterY();
                checkpointSpread = getSpread();
            }
        }
    }

    public int getPointerCount() {
        return event.getPointerCount();
    }

    public float getX(int index) {
        // The inverse of drawing at (x + translationX) * scale: with scale 2 and translationX 10,
        // a raw 60 gives 60 / 2 - 10 = 20.
        return event.getX(index) / scale - translationX;
    }

    public float getY(int index) {
        return event.getY(index) / scale - translationY;
    }

    public int getActionMasked() {
        return event.getActionMasked();
    }

    public boolean isNewGesture() {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /**
     * True on the up of a gesture that ended soon after its down and barely moved.
     */
    public boolean isTap() {
        // TAP_SLOP is in screen pixels and is divided by scale to match these coordinates, so at
        // scale 2 a move under 5 counts. Only pointer 0 is compared with the down point.
        return event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getEventTime() - downTime < TAP_TIMEOUT
                && Math.hypot(getX(0) - downX, getY(0) - downY) < TAP_SLOP / scale;
    }

    /**
     * True when a gesture starts or its pointer count changes.
     */
    public boolean isCheckpoint() {
        return checkpoint;
    }

    /**
     * The movement of the pointers' centre and the change of their spread since the last
     * checkpoint.
     */
    public TransformDiff getTransformDiff() {
        float spread = getSpread();
        // E.g. spread 50 at the checkpoint and 100 now gives 2. When either spread is 0, as with
        // one pointer, the result is 1, so a single finger never scales.
        return new TransformDiff(getCenterX() - checkpointX, getCenterY() - checkpointY,
                checkpointSpread > 0 && spread > 0 ? spread / checkpointSpread : 1f);
    }

    private float getCenterX() {
        float sum = 0;
        for (int i = 0; i < getPointerCount(); i++) {
            sum += getX(i);
        }
        return sum / getPointerCount();
    }

    private float getCenterY() {
        float sum = 0;
        for (int i = 0; i < getPointerCount(); i++) {
            sum += getY(i);
        }
        return sum / getPointerCount();
    }

    /**
     * The mean distance of the pointers from their centre; 0 for a single pointer.
     */
    private float getSpread() {
        float centerX = getCenterX();
        float centerY = getCenterY();
        float sum = 0;
        for (int i = 0; i < getPointerCount(); i++) {
            sum += (float) Math.hypot(getX(i) - centerX, getY(i) - centerY);
        }
        return sum / getPointerCount();
    }

    public static class TransformDiff {
        public final float xDiff;
        public final float yDiff;
        public final float scaleDiff;

        TransformDiff(float xDiff, float yDiff, float scaleDiff) {
            this.xDiff = xDiff;
            this.yDiff = yDiff;
            this.scaleDiff = scaleDiff;
        }
    }
}
