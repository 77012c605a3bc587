/*
 * Holds the selected frame configuration and a frame type, and keeps the frame in step with the
 * crop aspect. When bound to a StateHandler, it fills an empty frame with the first one from
 * ImgLyConfig. On the CropSettings event with id 2, it replaces a frame that no longer fits the
 * crop's aspect. Parcel writing and reading handle the frame and the type in the same order, after
 * the base Settings data.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.StateHandler;

public class FrameSettings extends Settings<FrameSettings.Event> {

    public static final Parcelable.Creator<FrameSettings> CREATOR = new Parcelable.Creator() {
        @Override
        public FrameSettings createFromParcel(Parcel in) {
            return (FrameSettings) readSettings(in);
        }

        @Override
        public FrameSettings[] newArray(int size) {
            return (FrameSettings[]) newSettingsArray(size);
        }

        public FrameSettings readSettings(Parcel in) {
            return new FrameSettings(in);
        }

        public FrameSettings[] newSettingsArray(int size) {
            return new FrameSettings[size];
        }
    };
    @RevertibleField
    private AbstractConfig.FrameConfigInterface frameConfig = null;
    @RevertibleField
    private int frameType = -1;

    public FrameSettings() {
        super(Event.class);
    }

    protected FrameSettings(Parcel in) {
        super(in);
        frameConfig = in.readParcelable(AbstractConfig.FrameConfigInterface.class.getClassLoader());
        frameType = in.readInt();
    }

    @Override
    protected void bindToHandler(StateHandler to) {
        super.bindToHandler(to);
        // A frame restored from a parcel or chosen at register time is kept.
        if (frameConfig == null) {
            // Needs ImgLyConfig to list at least one frame; get(0) on an empty list throws.
            frameConfig = getSettings(ImgLyConfig.class).getFrameConfigs().get(0);
        }
    }

    public AbstractConfig.FrameConfigInterface getFrameConfig() {
        return frameConfig;
    }

    /**
     * Receives the sending CropSettings and the ImgLyConfig. A null frame, or one that does not
     * match the aspect, is replaced; a matching frame is left alone and no event is marked.
     */
    @OnStateEvent(stateClass = CropSettings.class, eventIds = 2)
    protected void onAspectInvalidate(CropSettings sender, ImgLyConfig config) {
        AbstractConfig.AspectConfigInterface currentAspect = sender.getAspectConfig();

        if (frameConfig == null || !frameConfig.matchesAspect(sender.getAspectConfig())) {

            // Prefer a frame of the same type that fits the new aspect, else fall back to the first one
            AbstractConfig.FrameConfigInterface newFrameConfig = config.getFrameConfigs().get(0);
            // Takes the first config in list order whose type equals frameType and that matches
            // the aspect. If none qualifies, the first list entry is kept even when it does not
            // match the aspect.
            for (AbstractConfig.FrameConfigInterface fc : config.getFrameConfigs()) {
                if (fc.getFrameType() == frameType && fc.matchesAspect(currentAspect)) {
                    newFrameConfig = fc;
                    break;
                }
            }

            frameConfig = newFrameConfig;
            markEventChanged(Event.FRAME_CONFIG);
        }
    }

    @Override
    public int hashCode() {
        // The hash depends only on frameType, so two instances with the same type hash alike
        // whatever frame they hold.
        return frameType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(frameConfig, flags);
        dest.writeInt(frameType);
    }

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        FRAME_CONFIG;
    }
}
