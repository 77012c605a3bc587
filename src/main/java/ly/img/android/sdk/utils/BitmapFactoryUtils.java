package ly.img.android.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapFactoryUtils {

    /**
     * The file's EXIF orientation in degrees; 0 when it has none or can't be read.
     */
    public static int getImageRotation(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL and gives 0. Mirrored and transposed
            // orientations also fall to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Decodes the file with the largest power-of-two sample size that keeps its longer side at
     * least size pixels, turned upright by its EXIF rotation when upright is set. Null when the
     * file can't be decoded.
     */
    public static Bitmap decodeFile(String path, int size, boolean upright) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longerSide = Math.max(options.outWidth, options.outHeight);

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // E.g. longer side 4000, size 1000: 4000/2 and 4000/4 are at least 1000, 4000/8 = 500
        // isn't, so inSampleSize ends at 4 and the longer side decodes to 1000.
        while (longerSide / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        int rotation = upright ? getImageRotation(path) : 0;
        // No second bitmap is made when nothing needs turning.
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // createBitmap moves the rotated pixels back into bounds, so width and height swap for 90
        // and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
