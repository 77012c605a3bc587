/*
 * Turns a frame config into a bitmap by decoding the drawable resource it names and scaling it to
 * exactly the requested width and height.
 */
package ly.img.android.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ly.img.android.ImgLySdk;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.config.FrameConfig;

public class FrameOperation {
    /**
     * The frame's image as a bitmap of the given size.
     */
    public static Bitmap createFrameBitmap(AbstractConfig.FrameConfigInterface config, int width, int height) {
        // The cast accepts only FrameConfig, and any other implementation throws
        // ClassCastException.
        Bitmap image = BitmapFactory.decodeResource(ImgLySdk.getAppResources(),
                ((FrameConfig) config).getDrawableId());
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
