/*
 * Holds the chosen image filter and its intensity for the editor state. Both values are written to
 * a Parcel after the base Settings data, and the protected Parcel constructor reads them back in
 * the same order. Each setter stores its value and then marks the matching Event as changed.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.filter.NoneImageFilter;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.state.manager.Settings;

public class FilterSettings extends Settings<FilterSettings.Event> {

    public static final Parcelable.Creator<FilterSettings> CREATOR = new Parcelable.Creator() {
        @Override
        public FilterSettings createFromParcel(Parcel in) {
            return (FilterSettings) readSettings(in);
        }

        @Override
        public FilterSettings[] newArray(int size) {
            return (FilterSettings[]) newSettingsArray(size);
        }

        public FilterSettings readSettings(Parcel in) {
            return new FilterSettings(in);
        }

        public FilterSettings[] newSettingsArray(int size) {
            return new FilterSettings[size];
        }
    };
    /**
     * Starts as a NoneImageFilter rather than null, so getImageFilter returns an object before any
     * setter has run.
     */
    @RevertibleField
    private AbstractConfig.ImageFilterInterface imageFilter = new NoneImageFilter();
    @RevertibleField
    private float intensity = 1;

    public FilterSettings() {
        super(FilterSettings.Event.class);
    }

    protected FilterSettings(Parcel in) {
        super(in);
        // Reads the fields in the exact order writeToParcel writes them, after super(in) has
        // consumed the base data; changing either order breaks restoring.
        imageFilter = in.readParcelable(AbstractConfig.ImageFilterInterface.class.getClassLoader());
        intensity = in.readFloat();
    }

    public AbstractConfig.ImageFilterInterface getImageFilter() {
        return imageFilter;
    }

    public void setImageFilter(AbstractConfig.ImageFilterInterface imageFilter) {
        this.imageFilter = imageFilter;

        markEventChanged(Event.FILTER);
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float newIntensity) {
        // Clamps to the range 0 to 1: for example 1.7 becomes 1, while -0.2 and 0 become 0, and
        // 0.4 is kept. NaN fails both comparisons and ends as 0.
        if (newIntensity > 0) {
            if (newIntensity < 1) {
                intensity = newIntensity;
            } else {
                intensity = 1;
            }
        } else {
            intensity = 0;
        }

        // The event is marked even when the clamped value equals the previous one.
        markEventChanged(Event.INTENSITY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(imageFilter, flags);
        dest.writeFloat(intensity);
    }

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        FILTER,
        INTENSITY;
    }
}
