/*
 * The image filter that leaves the image unchanged. It holds no state, so its parcel is empty and
 * every restored instance is new.
 */
package ly.img.android.sdk.filter;

import android.os.Parcel;

import ly.img.android.sdk.models.config.AbstractConfig;

/**
 * The filter that leaves the image as it is.
 */
public class NoneImageFilter implements AbstractConfig.ImageFilterInterface {
    public static final Creator<NoneImageFilter> CREATOR = new Creator<NoneImageFilter>() {
        public NoneImageFilter createFromParcel(Parcel source) {
            // Nothing was written, so nothing is read before a new instance is built.
            return new NoneImageFilter();
        }

        public NoneImageFilter[] newArray(int size) {
            return new NoneImageFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, matching CREATOR, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
