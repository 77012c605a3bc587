/*
 * Wraps a RenderScript script named "render_3d_lut". A lookup allocation, a cube allocation and a
 * 16-bit slice index are bound to script globals 0 to 2. One of two kernels then fills an RGBA
 * output allocation without any input allocation. Values bound by the setters remain in the script
 * across launches.
 */
package ly.img.android;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_render_3d_lut extends ScriptC {

	private Element allocationElement;
	private Element rgbaElement;
	private Element shortElement;
	private FieldPacker shortPacker;
	private Allocation lutAllocation;
	private Allocation cubeAllocation;
	private short sliceIndex;

	public ScriptC_render_3d_lut(RenderScript rs) {
		super(rs, "render_3d_lut", render_3d_lutBitCode.getBitCode32(), render_3d_lutBitCode.getBitCode64());
		allocationElement = Element.ALLOCATION(rs);
		shortElement = Element.I16(rs);
		rgbaElement = Element.U8_4(rs);
	}

	public synchronized void setLutAllocation(Allocation input) {
		setVar(0, input);
		lutAllocation = input;
	}

	public synchronized void setCubeAllocation(Allocation input) {
		setVar(1, input);
		cubeAllocation = input;
	}

	/**
	 * The 2-byte packer is created once and reused. reset rewinds it so the single I16 lands at
	 * offset 0 again; adding a second value without the reset would overrun the 2-byte buffer.
	 */
	public synchronized void setSliceIndex(short input) {
		if (shortPacker != null) {
			shortPacker.reset();
		} else {
			shortPacker = new FieldPacker(2);
		}
		shortPacker.addI16(input);
		setVar(2, shortPacker);
		sliceIndex = input;
	}

	public void renderRgba(Allocation aout) {
		renderRgba(aout, null);
	}

	/**
	 * This is an output-only launch. The null input is cast to pick the Allocation overload, so
	 * the output allocation alone sets the iteration range. Its element must be compatible with
	 * U8_4, or an RSRuntimeException is thrown.
	 */
	public void renderRgba(Allocation aout, Script.LaunchOptions sc) {
		if (!aout.getType().getElement().isCompatible(rgbaElement)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		} else {
			forEach(0, (Allocation) null, aout, null, sc);
		}
	}

	public void renderRgbaAlt(Allocation aout) {
		renderRgbaAlt(aout, null);
	}

	/**
	 * Identical check, but it runs kernel slot 1 instead of 0.
	 */
	public void renderRgbaAlt(Allocation aout, Script.LaunchOptions sc) {
		if (!aout.getType().getElement().isCompatible(rgbaElement)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		} else {
			forEach(1, (Allocation) null, aout, null, sc);
		}
	}
}
