/*
 * Float rectangle on top of Android's RectF, with helpers for integer rounding, centred aspect-fit
 * placement, uniform division and outward growth. Every helper except fitInside changes this rect
 * in place.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectI extends RectF {
    final Rect outRect = new Rect();
    final Rect roundedRect = new Rect();

    public RectI() {
        super();
    }

    public RectI(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public RectI(Rect r) {
        super(r);
    }

    /**
     * Rounds into a single reused Rect field, so each call overwrites the Rect returned by the
     * previous one; copy it if it must be kept.
     */
    public Rect getRounded() {
        super.round(roundedRect);
        return roundedRect;
    }

    /**
     * Scales the source until one side touches the base box, keeping its aspect ratio, then
     * centres it on the other axis. Example: a 400x200 source in a 100x100 base gives ratios 0.25
     * and 0.5, so the size is 100x50 and the rect is (0, 25, 100, 75).
     */
    public static RectI fitInside(float srcWidth, float srcHeight, float baseWidth, float baseHeight) {
        float destX;
        float destY;
        float destWidth, destHeight;
        float widthRatio = baseWidth / srcWidth;
        float heightRatio = baseHeight / srcHeight;
        if (widthRatio == Double.POSITIVE_INFINITY && heightRatio == Double.POSITIVE_INFINITY) {
            destWidth = srcWidth;
            destHeight = srcHeight;
        } else if (widthRatio <= heightRatio) {
            destWidth = baseWidth;
            destHeight = (srcHeight * baseWidth) / srcWidth;
        } else {
            destHeight = baseHeight;
            destWidth = (srcWidth * baseHeight) / srcHeight;
        }

        if (destWidth == baseWidth) {
            destX = 0;
            destY = (baseHeight - destHeight) / 2;
        } else if (destHeight == baseHeight) {
            destX = (baseWidth - destWidth) / 2;
            destY = 0;
        } else {
            destX = (baseWidth - destWidth) / 2;
            destY = (baseHeight - destHeight) / 2;
        }

        return new RectI(destX, destY, destX + destWidth, destY + destHeight);
    }

    /**
     * Divides every edge, so a factor of 2 halves both position and size; a factor of zero gives
     * infinite or NaN edges.
     */
    public void scaleDown(float scaleDownFactor) {
        left /= scaleDownFactor;
        top /= scaleDownFactor;
        right /= scaleDownFactor;
        bottom /= scaleDownFactor;
    }

    /**
     * A negative gap shrinks the rect instead.
     */
    public void grow(float gap) {
        left -= gap;
        top -= gap;
        right += gap;
        bottom += gap;
    }
}
