package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.Settings;

/**
 * The image's orientation in degrees, as the user turned it.
 */
public class OrientationSettings extends Settings<OrientationSettings.Event> {
    private int orientation = 0;

    public OrientationSettings() {
        super(Event.class);
    }

    public int getOrientation() {
        return orientation;
    }

    public enum Event {
    }
}
