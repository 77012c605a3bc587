/*
 * Keeps a focus region's mode, centre, scale, rotation and intensity, with centre and scale stored
 * as BigDecimal fractions of an image rectangle rather than as pixels. ScaleContext is bound to a
 * Rect and to its enclosing settings, and converts between those fractions and pixel values in
 * both directions, writing back through setPosition. Setters mark the matching Event changed and
 * return this for chaining. The Parcel constructor reads fields in the order writeToParcel writes
 * them, with the mode sent as its ordinal or -1 for null.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.MathContext;

import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.tools.FocusEditorTool;

public class FocusSettings extends Settings<FocusSettings.Event> {

    public static final Parcelable.Creator<FocusSettings> CREATOR = new Parcelable.Creator() {
        @Override
        public FocusSettings createFromParcel(Parcel in) {
            return (FocusSettings) readSettings(in);
        }

        @Override
        public FocusSettings[] newArray(int size) {
            return (FocusSettings[]) newSettingsArray(size);
        }

        public FocusSettings readSettings(Parcel in) {
            return new FocusSettings(in);
        }

        public FocusSettings[] newSettingsArray(int size) {
            return new FocusSettings[size];

        }
    };
    /**
     * Lower bound that getScale applies on read; the stored scale itself may be smaller.
     */
    private static final BigDecimal MIN_SCALE = new BigDecimal("0.05");
    /**
     * DECIMAL32 rounds divisions to 7 significant digits, which lets divide finish on
     * non-terminating quotients such as 1/3 instead of throwing.
     */
    private static final MathContext MATH_CONTEXT = MathContext.DECIMAL32;
    @RevertibleField
    private float rotation = 0;
    /**
     * The centre defaults to 0.5, 0.5, the middle of the rectangle. The scale defaults to half of
     * the rectangle's shorter side.
     */
    @RevertibleField
    private BigDecimal positionX = new BigDecimal("0.5");
    @RevertibleField
    private BigDecimal positionY = new BigDecimal("0.5");
    @RevertibleField
    private BigDecimal scale = new BigDecimal("0.5");
    @RevertibleField
    private float intensity = 0.5f;
    @RevertibleField
    private FocusEditorTool.MODE mode = FocusEditorTool.MODE.NO_FOCUS;

    public FocusSettings() {
        super(Event.class);
    }

    protected FocusSettings(Parcel in) {
        super(in);
        this.rotation = in.readFloat();
        this.positionX = (BigDecimal) in.readSerializable();
        this.positionY = (BigDecimal) in.readSerializable();
        this.scale = (BigDecimal) in.readSerializable();
        this.intensity = in.readFloat();
        int modeOrdinal = in.readInt();
        // -1 restores a null mode; any other value indexes MODE.values(), so the enum's constant
        // order must match between writing and reading.
        this.mode = modeOrdinal == -1 ? null : FocusEditorTool.MODE.values()[modeOrdinal];
    }

    public float getIntensity() {
        return intensity;
    }

    public float getRotation() {
        return rotation;
    }

    public BigDecimal getScale() {
        // Returns the larger of the stored scale and 0.05: a stored 0.01 reads as 0.05, while 0.3
        // reads as 0.3.
        return scale.max(MIN_SCALE);
    }

    /**
     * Sets all four values together and marks only POSITION, so a rotation change is reported as a
     * position change.
     */
    public FocusSettings setPosition(BigDecimal positionX, BigDecimal positionY, float rotation, BigDecimal scale) {
        this.positionX = positionX;
        this.positionY = positionY;
        this.rotation = rotation;
        this.scale = scale;
        markEventChanged(Event.POSITION);
        return this;
    }

    /**
     * The returned context reads this object's fields on each call, so it sees later changes.
     */
    public ScaleContext createScaleContext(Rect rect) {
        return new ScaleContext(rect);
    }

    public FocusSettings setIntensity(float intensity) {
        this.intensity = intensity;
        markEventChanged(Event.INTENSITY);
        return this;
    }

    public FocusEditorTool.MODE getMode() {
        return mode;
    }

    public FocusSettings setMode(FocusEditorTool.MODE mode) {
        this.mode = mode;
        markEventChanged(Event.MODE);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.rotation);
        dest.writeSerializable(this.positionX);
        dest.writeSerializable(this.positionY);
        dest.writeSerializable(this.scale);
        dest.writeFloat(this.intensity);
        dest.writeInt(this.mode == null ? -1 : this.mode.ordinal());
    }

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        MODE,
        POSITION,
        INTENSITY,

    }

    public class ScaleContext {

        private final Rect rect;

        public ScaleContext(Rect rect) {
            this.rect = rect;
        }

        public float getX() {
            // Maps the fraction into pixels: with positionX 0.5 and a Rect with left 100 and width
            // 400, this gives 0.5*400+100 = 300.
            return positionX.multiply(new BigDecimal(rect.width()))
                    .add(new BigDecimal(rect.left))
                    .floatValue();
        }

        public float getY() {
            return positionY.multiply(new BigDecimal(rect.height()))
                    .add(new BigDecimal(rect.top))
                    .floatValue();
        }

        public float getScale() {
            // Uses the clamped outer getScale and the shorter rect side: scale 0.5 on a 400 by 300
            // rect gives 150 pixels.
            return FocusSettings.this.getScale().multiply(new BigDecimal(Math.min(rect.width(), rect.height())))
                    .floatValue();
        }

        public void setFromPixels(float x, float y, float r, float s) {
            // Inverse of the getters: pixel x 300 on left 100 and width 400 gives (300-100)/400 =
            // 0.5. A zero width, height or shorter side makes the division throw
            // ArithmeticException.
            BigDecimal posX = new BigDecimal(x).subtract(new BigDecimal(rect.left))
                    .divide(new BigDecimal(rect.width()), MATH_CONTEXT);
            BigDecimal posY = new BigDecimal(y).subtract(new BigDecimal(rect.top))
                    .divide(new BigDecimal(rect.height()), MATH_CONTEXT);
            BigDecimal scale = new BigDecimal(s).divide(new BigDecimal(Math.min(rect.width(), rect.height())), MATH_CONTEXT);

            // Rotation r is passed through unchanged; only position and scale are normalised to
            // fractions.
            setPosition(posX, posY, r, scale);
        }

        public float getRotation() {
            return FocusSettings.this.getRotation();
        }
    }
}
