/*
 * Stand-in for the RenderScript support library's Allocation (the renderer is not rebuilt here):
 * holds its Type and a pixel buffer that it copies from another allocation and to a bitmap.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
    public static final int USAGE_SCRIPT = 1;

    private final Type type;
    private final byte[] data;

    private Allocation(Type type) {
        this.type = type;
        data = new byte[type.getX() * Math.max(type.getY(), 1) * type.getElement().getBytesSize()];
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public int getBytesSize() {
        return data.length;
    }

    /**
     * Does nothing here; RenderScript's syncAll propagates data between usages.
     */
    public void syncAll(int usage) {
    }

    public void copyFrom(Allocation source) {
        System.arraycopy(source.data, 0, data, 0, data.length);
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
    }
}
