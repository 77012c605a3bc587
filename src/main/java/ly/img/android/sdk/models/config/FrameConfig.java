package ly.img.android.sdk.models.config;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

/**
 * A frame: its drawable and the aspect it fits, or the "none" frame that fits every aspect.
 */
public class FrameConfig implements AbstractConfig.FrameConfigInterface {
    public static final Creator<FrameConfig> CREATOR = new Creator<FrameConfig>() {
        public FrameConfig createFromParcel(Parcel source) {
            // Reads frameType, drawableId, then aspect, the order writeToParcel writes them.
            return new FrameConfig(source.readInt(), source.readInt(),
                    (CropAspectConfig) source.readParcelable(CropAspectConfig.class.getClassLoader()));
        }

        public FrameConfig[] newArray(int size) {
            return new FrameConfig[size];
        }
    };

    private final int frameType;
    /** 0 for the "none" frame. */
    private final int drawableId;
    private final CropAspectConfig aspect;

    public FrameConfig(int frameType, int drawableId, CropAspectConfig aspect) {
        this.frameType = frameType;
        this.drawableId = drawableId;
        this.aspect = aspect;
    }

    public static FrameConfig none() {
        // The none frame has no aspect; matchesAspect returns on isNone before reaching it.
        return new FrameConfig(-1, 0, null);
    }

    public int getDrawableId() {
        return drawableId;
    }

    /**
     * "None" fits every aspect; a frame fits only a fixed aspect of its own ratio.
     */
    @Override
    public boolean matchesAspect(AbstractConfig.AspectConfigInterface aspectConfig) {
        // The ratios may differ by less than 0.01: a square frame fits 1.005 but not 16/9 (about
        // 1.778).
        return isNone() || (aspectConfig != null && !aspectConfig.isFreeCrop()
                && Math.abs(aspectConfig.getAspectRatio() - aspect.getAspectRatio()) < 0.01f);
    }

    @Override
    public int getFrameType() {
        return frameType;
    }

    @Override
    public boolean isNone() {
        // Any frame with drawable 0 counts as none, whatever its type.
        return drawableId == 0;
    }

    /**
     * The frame image covers the image rect itself.
     */
    @Override
    public Rect calculateFrameRect(RectF imageRect) {
        Rect rect = new Rect();
        // Each edge is rounded to the nearest pixel: (0.4, 0, 99.6, 50) becomes (0, 0, 100, 50).
        imageRect.round(rect);
        return rect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(frameType);
        dest.writeInt(drawableId);
        dest.writeParcelable(aspect, flags);
    }
}
