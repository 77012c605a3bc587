/*
 * Holds a result bitmap and a separate preview bitmap, each with a presence check. Width and
 * height are taken from the main bitmap when it is set, and setting null keeps the old values, so
 * the size can outlive the bitmap it came from.
 */
package ly.img.android.sdk.models;

import android.graphics.Bitmap;

public class OperationResultHolder {
    private int width;
    private int height;
    private Bitmap bitmap;
    private Bitmap previewBitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    public boolean hasPreviewBitmap() {
        return previewBitmap != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
