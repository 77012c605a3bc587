package ly.img.android.sdk.models.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.utils.ScaledMotionEventWrapper;

/**
 * The layers over the image, bottom first, and the selected one.
 */
public class LayerListSettings extends Settings<LayerListSettings.Event> {
    /**
     * Parcelable reads this static field to rebuild an instance; it goes through the Parcel
     * constructor, which leaves the layer list empty.
     */
    public static final Parcelable.Creator<LayerListSettings> CREATOR =
            new Parcelable.Creator<LayerListSettings>() {
                public LayerListSettings createFromParcel(Parcel source) {
                    return new LayerListSettings(source);
                }

                public LayerListSettings[] newArray(int size) {
                    return new LayerListSettings[size];
                }
            };
    /** Replaced, not changed, on every add, so that a checkpoint keeps the list it saw. */
    @RevertibleField
    private List<LayerSettings> layerSettingsList = new ArrayList<LayerSettings>();
    private LayerSettings selected = null;

    public LayerListSettings() {
        super(Event.class);
    }

    /**
     * The layers are not parcelled, so a restored instance starts with no layers.
     */
    protected LayerListSettings(Parcel in) {
        super(in);
    }

    public List<LayerSettings> getLayerSettingsList() {
        // This is the field itself, not a copy. Since addLayer swaps in a new list, a reference
        // kept from here no longer sees later adds.
        return layerSettingsList;
    }

    public int indexOf(LayerSettings layerSettings) {
        // Compares with equals; gives -1 when the layer isn't in the list.
        return layerSettingsList.indexOf(layerSettings);
    }

    public void addLayer(LayerSettings layerSettings) {
        // The copy is filled before it replaces the field, so no list handed out earlier ever
        // changes.
        List<LayerSettings> newList = new ArrayList<LayerSettings>(layerSettingsList);
        newList.add(layerSettings);
        layerSettingsList = newList;
        // Both events are marked on every add, so listeners of either one hear of it.
        markEventChanged(Event.ADD_LAYER);
        markEventChanged(Event.LAYER_LIST);
    }

    public LayerSettings getSelected() {
        return selected;
    }

    /** Selects a layer; null clears the selection. */
    public void setSelected(LayerSettings layerSettings) {
        selected = layerSettings;
        // Marked even when the same layer is selected again.
        markEventChanged(Event.SELECTED_LAYER);
    }

    /**
     * Listeners refer to these by ordinal.
     */
    public enum Event {
        /**
         * Add new constants at the end, since inserting one shifts the ordinals listeners use.
         */
        STATE_REVERTED,
        STATE_INVALID,
        ADD_LAYER,
        LAYER_LIST,
        REMOVE_LAYER,
        SELECTED_LAYER
    }

    /**
     * The view of a layer, as LayerContainerView shows it.
     */
    public interface Layer {
        void setScale(float scale);

        void onScaleChanged(float scale);

        void handleMotionEvent(ScaledMotionEventWrapper motionEventWrapper);

        void setImageRect(Rect imageRect);

        int getAllocatedByteCount();

        long getRequestedByteCount();

        View getLayerView(Context context);

        /** Whether the layer takes a touch at that point. */
        boolean consumesMotionEvent(ScaledMotionEventWrapper motionEventWrapper);

        void onDrawLayer(Canvas canvas);

        /** Draws the layer's content onto the full-size image in canvas. */
        void drawPaintingPreview(Canvas canvas, Rect imageSize, Rect targetSize);

        void setTranslationX(float translationX);

        void setTranslationY(float translationY);
    }

    /**
     * The settings of one layer.
     */
    public abstract static class LayerSettings<EventEnum extends Enum> extends Settings<EventEnum> {
        public LayerSettings(Class<? extends Enum> eventEnumClass) {
            super(eventEnumClass);
        }

        protected LayerSettings(Parcel in) {
            super(in);
        }

        public abstract Layer getLayer(Context context);

        /** The tool that edits the layer when it is selected; null for none. */
        public abstract Class<? extends AbstractEditorTool> getLayerToolClass();
    }
}
