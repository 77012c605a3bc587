package ly.img.android.sdk.models.config;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;

/**
 * The contracts of the editor's configurable items.
 */
public abstract class AbstractConfig {

    public interface AspectConfigInterface extends Parcelable {
        /** Width over height; meaningless for a free crop. */
        float getAspectRatio();

        boolean isFreeCrop();
    }

    /**
     * A marker for tool entries; it asks for no methods.
     */
    public interface ToolConfigInterface {
    }

    public interface ImageFilterInterface extends Parcelable {
    }

    /**
     * matchesAspect decides whether a frame may be used with a given crop aspect.
     */
    public interface FrameConfigInterface extends Parcelable {
        boolean matchesAspect(AspectConfigInterface aspect);

        int getFrameType();

        boolean isNone();

        /** The rect that the frame image covers around the given image rect. */
        Rect calculateFrameRect(RectF imageRect);
    }
}
