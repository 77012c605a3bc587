/*
 * Checks what the generated ScriptC bindings record when their setters, kernels and invokables are
 * called. Each script exposes variables keyed by slot number, launched with the kernel slots that
 * ran, and invoked with one entry per call holding the invokable's slot and, where present, its
 * packed arguments. Two 4x4 allocations, one of U8_4 and one of F32_3, are shared by every test so
 * that kernels can be handed the right and the wrong element type. assertMismatch expects a wrong
 * type to throw RSRuntimeException.
 */
package ly.img.android;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** What the ScriptC bindings hand to their scripts. */
@RunWith(RobolectricTestRunner.class)
public class ScriptBindingsTest {
    private final RenderScript rs = ImgLySdk.getRenderScript();
    /**
     * Four bytes per cell over 4x4 cells gives the 64 bytes checked at the end of the jpeg test.
     */
    private final Allocation rgba = Allocation.createTyped(rs, Type.createXY(rs, Element.U8_4(rs), 4, 4));
    private final Allocation float3 = Allocation.createTyped(rs, Type.createXY(rs, Element.F32_3(rs), 4, 4));

    /**
     * fail throws an AssertionError, not an RSRuntimeException, so a launch that does not throw is
     * reported instead of swallowed.
     */
    private static void assertMismatch(Runnable launch) {
        try {
            launch.run();
            fail("No type mismatch");
        } catch (RSRuntimeException expected) {
        }
    }

    @Test
    public void jpeg() {
        final ScriptC_jpeg script = new ScriptC_jpeg(rs);
        script.setInputAllocation(rgba);
        script.setOutputAllocation(float3);
        script.setTempAllocation(rgba);
        script.setLookupAllocation(float3);
        // These setters fill slots 3, 5, 6 and 7, so slot numbers are not consecutive from 0.
        assertSame(rgba, script.variables.get(3));
        assertSame(float3, script.variables.get(5));
        assertSame(rgba, script.variables.get(6));
        assertSame(float3, script.variables.get(7));

        // Only the two launches with matching types are recorded; the mismatched ones throw, and
        // launched ends as [0, 1].
        script.processRgba(rgba);
        script.processFloat3(float3);
        assertMismatch(() -> script.processRgba(float3));
        assertMismatch(() -> script.processFloat3(rgba));
        assertEquals(Arrays.asList(0, 1), script.launched);

        script.runReset();
        // Arguments are packed little-endian: 1 becomes 01 00 00 00 and 0xFFFFFFFF becomes four
        // 0xFF bytes, which read as -1 in a byte array.
        script.setParams(1, 0xFFFFFFFFL);
        script.finish();
        script.setRange(2, 3);
        // 640 is 0x280, packed as 0x80 0x02 0x00 0x00; -1 gives four 0xFF bytes and 8 gives 08 00
        // 00 00, twelve bytes for slot 7.
        script.setDimensions(640, -1, 8);
        assertEquals(5, script.invoked.size());
        assertEquals(0, script.invoked.get(0)[0]);
        assertEquals(2, script.invoked.get(1)[0]);
        assertArrayEquals(new byte[]{1, 0, 0, 0, -1, -1, -1, -1}, (byte[]) script.invoked.get(1)[1]);
        assertEquals(5, script.invoked.get(2)[0]);
        assertEquals(6, script.invoked.get(3)[0]);
        assertArrayEquals(new byte[]{2, 0, 0, 0, 3, 0, 0, 0}, (byte[]) script.invoked.get(3)[1]);
        assertEquals(7, script.invoked.get(4)[0]);
        assertArrayEquals(new byte[]{(byte) 0x80, 2, 0, 0, -1, -1, -1, -1, 8, 0, 0, 0}, (byte[]) script.invoked.get(4)[1]);
        assertEquals(64, rgba.getBytesSize());
    }

    @Test
    public void render3dLut() {
        final ScriptC_render_3d_lut script = new ScriptC_render_3d_lut(rs);
        script.setLutAllocation(rgba);
        script.setCubeAllocation(float3);
        script.setSliceIndex((short) 3);
        // The second call replaces the first; -2 as a short is 0xFFFE, stored low byte first as
        // {-2, -1}.
        script.setSliceIndex((short) -2);
        assertSame(rgba, script.variables.get(0));
        assertSame(float3, script.variables.get(1));
        assertArrayEquals(new byte[]{-2, -1}, (byte[]) script.variables.get(2));

        script.renderRgba(rgba);
        script.renderRgbaAlt(rgba);
        assertMismatch(() -> script.renderRgba(float3));
        assertEquals(Arrays.asList(0, 1), script.launched);
    }

    @Test
    public void split() {
        final ScriptC_split script = new ScriptC_split(rs);
        script.setSourceAllocation(rgba);
        script.setTargetAllocation(float3);
        assertSame(rgba, script.variables.get(0));
        assertSame(float3, script.variables.get(1));
        // This script's kernels run in slots 1 and 2, and its setters make no invoke calls.
        script.filterRgba(rgba);
        script.filterRgbaAlt(rgba);
        assertMismatch(() -> script.filterRgbaAlt(float3));
        assertEquals(Arrays.asList(1, 2), script.launched);
        assertTrue(script.invoked.isEmpty());
    }
}
