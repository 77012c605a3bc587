/*
 * Stand-in for the RenderScript support library's Element (the renderer is not rebuilt here):
 * a data kind and its byte size, compared by kind.
 */
package android.support.v8.renderscript;

public class Element {
    private final String kind;
    private final int bytesSize;

    private Element(String kind, int bytesSize) {
        this.kind = kind;
        this.bytesSize = bytesSize;
    }

    /**
     * A new Element on each call; RenderScript keeps one per context.
     */
    public static Element U8_4(RenderScript rs) {
        return new Element("U8_4", 4);
    }

    public static Element F32_3(RenderScript rs) {
        return new Element("F32_3", 16);
    }

    public static Element I32(RenderScript rs) {
        return new Element("I32", 4);
    }

    public static Element I16(RenderScript rs) {
        return new Element("I16", 2);
    }

    public static Element ALLOCATION(RenderScript rs) {
        return new Element("ALLOCATION", 8);
    }

    public boolean isCompatible(Element other) {
        return kind.equals(other.kind);
    }

    public int getBytesSize() {
        return bytesSize;
    }
}
