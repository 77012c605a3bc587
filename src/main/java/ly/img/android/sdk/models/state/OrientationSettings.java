/*
 * Keeps one orientation int and carries it through a Parcel right after the superclass state, so
 * the Parcel constructor and writeToParcel must read and write it at the same position.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.state.manager.Settings;

/**
 * The image's orientation in degrees, as the user turned it.
 */
public class OrientationSettings extends Settings<OrientationSettings.Event> {
    public static final Parcelable.Creator<OrientationSettings> CREATOR =
            new Parcelable.Creator<OrientationSettings>() {
                public OrientationSettings createFromParcel(Parcel source) {
                    return new OrientationSettings(source);
                }

                public OrientationSettings[] newArray(int size) {
                    return new OrientationSettings[size];
                }
            };
    /**
     * Stays 0 unless it is restored from a Parcel, since nothing here sets it otherwise.
     */
    private int orientation = 0;

    public OrientationSettings() {
        super(Event.class);
    }

    protected OrientationSettings(Parcel in) {
        super(in);
        orientation = in.readInt();
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(orientation);
    }

    /**
     * Has no constants, so this class defines no events of its own.
     */
    public enum Event {
    }
}
