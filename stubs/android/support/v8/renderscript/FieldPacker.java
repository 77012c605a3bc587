/*
 * Stand-in for the RenderScript support library's FieldPacker: packs values little-endian into
 * its bytes, as the script reads them.
 */
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FieldPacker {
    private final ByteBuffer buffer;

    public FieldPacker(int length) {
        buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void addI16(short value) {
        buffer.putShort(value);
    }

    public void addI32(int value) {
        buffer.putInt(value);
    }

    public void addU32(long value) {
        // Unchecked here; RenderScript throws for values outside 0 to 2^32-1.
        buffer.putInt((int) value);
    }

    public void reset() {
        buffer.clear();
    }

    public byte[] getData() {
        return buffer.array();
    }
}
