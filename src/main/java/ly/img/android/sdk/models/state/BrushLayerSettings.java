/*
 * Holds the brush layer's state: the painting, a fixed red brush of width 12, whether touches
 * paint, and the layer view made from it. Changing edit mode marks Event.EDIT_MODE so that
 * listeners hear of it. Only edit mode survives parcelling.
 */
package ly.img.android.sdk.models.state;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.brush.models.Brush;
import ly.img.android.sdk.brush.models.Painting;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.views.PaintLayer;

/**
 * The brush layer: its painting, the brush it is painted with, and whether touches paint.
 */
public class BrushLayerSettings extends LayerListSettings.LayerSettings<BrushLayerSettings.Event> {
    public static final Parcelable.Creator<BrushLayerSettings> CREATOR =
            new Parcelable.Creator<BrushLayerSettings>() {
                public BrushLayerSettings createFromParcel(Parcel source) {
                    return new BrushLayerSettings(source);
                }

                public BrushLayerSettings[] newArray(int size) {
                    return new BrushLayerSettings[size];
                }
            };
    /**
     * The same Painting object is handed out by getPainting and used to build the PaintLayer.
     */
    private final Painting painting = new Painting();
    /**
     * Fixed: red with a stroke width of 12, and nothing here changes it.
     */
    private final Brush brush = new Brush(Color.RED, 12f);
    private boolean inEditMode = false;
    private PaintLayer layer;

    public BrushLayerSettings() {
        super(Event.class);
    }

    /**
     * Only the edit mode is parcelled: the painting, the brush and the layer view start new.
     */
    protected BrushLayerSettings(Parcel in) {
        // The superclass reads first, matching writeToParcel, which writes the superclass's fields
        // before the edit-mode byte.
        super(in);
        inEditMode = in.readByte() != 0;
    }

    @Override
    public synchronized PaintLayer getLayer(Context context) {
        // Built once, on first use; synchronized so that the main thread and the export worker get
        // the same instance, made with the first caller's context.
        if (layer == null) {
            layer = new PaintLayer(context, this);
        }
        return layer;
    }

    @Override
    public Class<? extends AbstractEditorTool> getLayerToolClass() {
        // No editor tool opens for this layer.
        return null;
    }

    public Painting getPainting() {
        return painting;
    }

    public Brush getBrush() {
        return brush;
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        // Marks the change only after the field is set, so listeners read the new value.
        markEventChanged(Event.EDIT_MODE);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // One byte, 1 for on and 0 for off, written after the superclass's data.
        dest.writeByte(inEditMode ? (byte) 1 : (byte) 0);
    }

    /**
     * Listeners refer to these by ordinal.
     */
    public enum Event {
        /**
         * Listeners refer to events by ordinal, so inserting or reordering constants changes which
         * event each number means.
         */
        STATE_REVERTED,
        STATE_INVALID,
        BRUSH_COLOR,
        BRUSH_SIZE,
        PAINTING,
        EDIT_MODE
    }
}
