/*
 * The EXIF mode that carries none of the source's EXIF data into the output. It has no fields, so
 * parcelling writes nothing.
 */
package ly.img.android.sdk.exif.modes;

import android.os.Parcel;

/**
 * The output gets none of the source's EXIF data.
 */
public class ExifModeCopyNothing extends ExifMode {
    public static final Creator<ExifModeCopyNothing> CREATOR = new Creator<ExifModeCopyNothing>() {
        public ExifModeCopyNothing createFromParcel(Parcel source) {
            // Nothing is read, matching the empty writeToParcel inherited from ExifMode.
            return new ExifModeCopyNothing();
        }

        public ExifModeCopyNothing[] newArray(int size) {
            return new ExifModeCopyNothing[size];
        }
    };
}
