package ly.img.android.sdk.brush.models;

/**
 * What a stroke is painted with: a colour and a stroke width.
 */
public class Brush {
    /**
     * Immutable. A chunk keeps the brush it started with, so another colour or size needs a new
     * Brush.
     */
    private final int color;
    private final float size;

    public Brush(int color, float size) {
        this.color = color;
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }
}
