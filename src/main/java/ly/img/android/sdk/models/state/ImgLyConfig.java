package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.R;
import ly.img.android.sdk.models.config.AbstractConfig.AspectConfigInterface;
import ly.img.android.sdk.models.config.AbstractConfig.FrameConfigInterface;
import ly.img.android.sdk.models.config.AbstractConfig.ToolConfigInterface;
import ly.img.android.sdk.models.config.CropAspectConfig;
import ly.img.android.sdk.models.config.FrameConfig;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.tools.CropEditorTool;

/**
 * The editor's configuration: the crop aspects, the tools and the frames, as live lists.
 */
public class ImgLyConfig extends Settings<ImgLyConfig.Event> {
    public static final Parcelable.Creator<ImgLyConfig> CREATOR =
            new Parcelable.Creator<ImgLyConfig>() {
                public ImgLyConfig createFromParcel(Parcel source) {
                    return new ImgLyConfig(source);
                }

                public ImgLyConfig[] newArray(int size) {
                    return new ImgLyConfig[size];
                }
            };
    /**
     * The order here is the order the aspects are offered, free crop first. Ratios are width over
     * height: 16/9 is about 1.778, 9/16 is 0.5625.
     */
    private final List<AspectConfigInterface> aspectConfigs = new ArrayList<AspectConfigInterface>(
            Arrays.<AspectConfigInterface>asList(
                    CropAspectConfig.freeCrop(),
                    new CropAspectConfig(1f),
                    new CropAspectConfig(16f / 9f),
                    new CropAspectConfig(9f / 16f),
                    new CropAspectConfig(4f / 3f),
                    new CropAspectConfig(3f / 4f),
                    new CropAspectConfig(3f / 2f),
                    new CropAspectConfig(2f / 3f)));
    /**
     * The crop tool is the only tool.
     */
    private final List<ToolConfigInterface> tools = new ArrayList<ToolConfigInterface>(
            Arrays.<ToolConfigInterface>asList(new CropEditorTool()));
    /**
     * None comes first. The one frame fits only a 1:1 aspect, within 0.01, so it matches square
     * crops only.
     */
    private final List<FrameConfigInterface> frameConfigs = new ArrayList<FrameConfigInterface>(
            Arrays.<FrameConfigInterface>asList(
                    FrameConfig.none(),
                    new FrameConfig(0, R.drawable.imgly_frame_blackwood1_1, new CropAspectConfig(1f))));
    /**
     * Both stay null here, which by the getters means the closest aspect is picked.
     */
    private AspectConfigInterface landscapeAspect = null;
    private AspectConfigInterface portraitAspect = null;

    public ImgLyConfig() {
        super(Event.class);
    }

    /**
     * The lists are not parcelled, so a restored instance starts with the lists of a new one.
     */
    protected ImgLyConfig(Parcel in) {
        super(in);
    }

    /**
     * The live list: callers' changes alter the config, and none survive parcelling.
     */
    public List<AspectConfigInterface> getAspectConfigs() {
        return aspectConfigs;
    }

    /** The aspect that a landscape image is cropped to; null to pick the closest. */
    public AspectConfigInterface getLandscapeAspect() {
        return landscapeAspect;
    }

    /** The aspect that a portrait image is cropped to; null to pick the closest. */
    public AspectConfigInterface getPortraitAspect() {
        return portraitAspect;
    }

    /**
     * The live list, as with the aspects.
     */
    public List<ToolConfigInterface> getTools() {
        return tools;
    }

    /**
     * The live list, as with the aspects.
     */
    public List<FrameConfigInterface> getFrameConfigs() {
        return frameConfigs;
    }

    /**
     * No events are defined for this configuration.
     */
    public enum Event {
    }
}
