/*
 * Stand-in for the RenderScript support library's Type (the renderer is not rebuilt here):
 * an element and the x and y sizes of an allocation.
 */
package android.support.v8.renderscript;

public class Type {
    private final Element element;
    private final int x;
    private final int y;

    private Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public static Type createXY(RenderScript rs, Element element, int x, int y) {
        // Unchecked here; RenderScript throws when x or y is below 1.
        return new Type(element, x, y);
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
