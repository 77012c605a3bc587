package ly.img.android.sdk.exif.modes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the source image's EXIF data is carried into the output.
 */
public abstract class ExifMode implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Modes hold no state, so nothing is written. A mode with fields must write them here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
