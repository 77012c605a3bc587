/*
 * A crop aspect that is parcelled as a single float: a width-over-height ratio, or a negative
 * value for a free crop.
 */
package ly.img.android.sdk.models.config;

import android.os.Parcel;

/**
 * A crop aspect: a fixed width over height, or a free crop.
 */
public class CropAspectConfig implements AbstractConfig.AspectConfigInterface {
    public static final Creator<CropAspectConfig> CREATOR = new Creator<CropAspectConfig>() {
        public CropAspectConfig createFromParcel(Parcel source) {
            // Reads back the single float that writeToParcel writes.
            return new CropAspectConfig(source.readFloat());
        }

        public CropAspectConfig[] newArray(int size) {
            return new CropAspectConfig[size];
        }
    };

    /** -1 for a free crop. */
    private final float aspectRatio;

    public CropAspectConfig(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public static CropAspectConfig freeCrop() {
        // Builds a free crop with a ratio of -1.
        return new CropAspectConfig(-1);
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public boolean isFreeCrop() {
        // Any negative ratio counts as a free crop, not only -1.
        return aspectRatio < 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(aspectRatio);
    }
}
