package ly.img.android;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding for the "split" script; the source and target globals must be set before a filter kernel
 * runs.
 */
public class ScriptC_split extends ScriptC {

	private Element allocationElement;
	private Element rgbaElement;
	private Allocation sourceAllocation;
	private Allocation targetAllocation;

	public ScriptC_split(RenderScript paramRenderScript) {
		super(paramRenderScript, "split", splitBitCode.a(), splitBitCode.b());
		allocationElement = Element.ALLOCATION(paramRenderScript);
		rgbaElement = Element.U8_4(paramRenderScript);
	}

	public synchronized void setSourceAllocation(Allocation input) {
		setVar(0, input);
		sourceAllocation = input;
	}

	public synchronized void setTargetAllocation(Allocation input) {
		setVar(1, input);
		targetAllocation = input;
	}

	public void filterRgba(Allocation output) {
		filterRgba(output, null);
	}

	public void filterRgba(Allocation output, Script.LaunchOptions sc) {
		if (!output.getType().getElement().isCompatible(rgbaElement)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		} else {
			// The kernel slots start at 1 here; slot 0 is not called from this class.
			forEach(1, (Allocation) null, output, null, sc);
			return;
		}
	}

	public void filterRgbaAlt(Allocation output) {
		filterRgbaAlt(output, null);
	}

	/**
	 * Same U8_4 check as filterRgba, launching kernel slot 2 instead.
	 */
	public void filterRgbaAlt(Allocation output, Script.LaunchOptions sc) {
		if (!output.getType().getElement().isCompatible(rgbaElement)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		} else {
			forEach(2, (Allocation) null, output, null, sc);
			return;
		}
	}
}
