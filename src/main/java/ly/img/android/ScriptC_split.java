/*
 * Wraps a RenderScript script named "split". Source and target allocations are bound to script
 * globals 0 and 1. Two output-only kernels write into an RGBA allocation whose element must be
 * compatible with U8_4. Bound allocations stay set in the script between launches.
 */
package ly.img.android;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_split extends ScriptC {

	private Element allocationElement;
	private Element rgbaElement;
	private Allocation sourceAllocation;
	private Allocation targetAllocation;

	public ScriptC_split(RenderScript rs) {
		super(rs, "split", splitBitCode.getBitCode32(), splitBitCode.getBitCode64());
		allocationElement = Element.ALLOCATION(rs);
		rgbaElement = Element.U8_4(rs);
	}

	/**
	 * Slots 0 and 1 follow the script's global order; swapping them would exchange source and
	 * target inside the script.
	 */
	public synchronized void setSourceAllocation(Allocation allocation) {
		setVar(0, allocation);
		sourceAllocation = allocation;
	}

	public synchronized void setTargetAllocation(Allocation allocation) {
		setVar(1, allocation);
		targetAllocation = allocation;
	}

	public void filterRgba(Allocation output) {
		filterRgba(output, null);
	}

	/**
	 * Kernel slot 1 is launched with no input, so the output's dimensions set the range. A
	 * non-U8_4 output throws RSRuntimeException before any launch.
	 */
	public void filterRgba(Allocation output, Script.LaunchOptions sc) {
		if (!output.getType().getElement().isCompatible(rgbaElement)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		} else {
			forEach(1, (Allocation) null, output, null, sc);
		}
	}

	public void filterRgbaAlt(Allocation output) {
		filterRgbaAlt(output, null);
	}

	/**
	 * Same as filterRgba, but it runs kernel slot 2.
	 */
	public void filterRgbaAlt(Allocation output, Script.LaunchOptions sc) {
		if (!output.getType().getElement().isCompatible(rgbaElement)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		} else {
			forEach(2, (Allocation) null, output, null, sc);
		}
	}
}
