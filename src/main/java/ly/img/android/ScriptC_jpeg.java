/*
 * Drives a RenderScript script named "jpeg". The setters bind allocations to script globals by
 * slot index, and the process methods launch one of two per-element kernels over an RGBA or float3
 * allocation. The remaining methods call script functions by index, packing their arguments into
 * byte buffers. Bindings made through setVar stay in the script between calls, and the Java fields
 * only mirror the last allocation passed.
 */
package ly.img.android;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_jpeg extends ScriptC {

	private Element allocationElement;
	private Element float3Element;
	private Element intElement;
	private Element rgbaElement;
	private Allocation inputAllocation;
	private Allocation lookupAllocation;
	private Allocation outputAllocation;
	private int offsetX;
	private int offsetY;
	private int quality;
	private Allocation tempAllocation;

	/**
	 * The element objects are built once here, so each launch can check its input type against
	 * them without recreating them.
	 */
	public ScriptC_jpeg(RenderScript rs) {
		super(rs, "jpeg", jpegBitCode.getBitCode32(), jpegBitCode.getBitCode64());
		intElement = Element.I32(rs);
		quality = 80;
		offsetX = 0;
		offsetY = 0;
		allocationElement = Element.ALLOCATION(rs);
		rgbaElement = Element.U8_4(rs);
		float3Element = Element.F32_3(rs);
	}

	/**
	 * Slot numbers 3, 5, 6 and 7 address script globals by their declared position, so they must
	 * match the script's layout; a wrong index binds the allocation to a different variable.
	 */
	public synchronized void setInputAllocation(Allocation allocation) {
		setVar(3, allocation);
		inputAllocation = allocation;
	}

	public synchronized void setOutputAllocation(Allocation allocation) {
		setVar(5, allocation);
		outputAllocation = allocation;
	}

	public synchronized void setTempAllocation(Allocation allocation) {
		setVar(6, allocation);
		tempAllocation = allocation;
	}

	public synchronized void setLookupAllocation(Allocation allocation) {
		setVar(7, allocation);
		lookupAllocation = allocation;
	}

	public void processRgba(Allocation ain) {
		processRgba(ain, null);
	}

	/**
	 * The input element must be compatible with U8_4 (four unsigned bytes per pixel), otherwise an
	 * RSRuntimeException is thrown and no kernel runs. Kernel slot 0 reads the input and writes no
	 * output allocation, and null launch options cover the whole input.
	 */
	public void processRgba(Allocation ain, Script.LaunchOptions sc) {
		if (!ain.getType().getElement().isCompatible(rgbaElement)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		} else {
			forEach(0, ain, null, null, sc);
		}
	}

	public void processFloat3(Allocation ain) {
		processFloat3(ain, null);
	}

	/**
	 * Same check as processRgba but against F32_3, and it launches kernel slot 1.
	 */
	public void processFloat3(Allocation ain, Script.LaunchOptions sc) {
		if (!ain.getType().getElement().isCompatible(float3Element)) {
			throw new RSRuntimeException("Type mismatch with F32_3!");
		} else {
			forEach(1, ain, null, null, sc);
		}
	}

	public void runReset() {
		invoke(0);
	}

	/**
	 * Each 32-bit unsigned value takes 4 bytes, so two of them fill the 8-byte packer exactly.
	 */
	public void setParams(long blocksPerWorkUnit, long count) {
		FieldPacker fPackerA = new FieldPacker(8);
		fPackerA.addU32(blocksPerWorkUnit);
		fPackerA.addU32(count);
		invoke(2, fPackerA);
	}

	public void finish() {
		invoke(5);
	}

	public void setRange(long start, long end) {
		FieldPacker fPackerA = new FieldPacker(8);
		fPackerA.addU32(start);
		fPackerA.addU32(end);
		invoke(6, fPackerA);
	}

	/**
	 * Three 32-bit ints fill the 12-byte packer in the order width, height, scale_q, which is the
	 * argument order function slot 7 receives.
	 */
	public void setDimensions(int width, int height, int scale_q) {
		FieldPacker fPackerA = new FieldPacker(12);
		fPackerA.addI32(width);
		fPackerA.addI32(height);
		fPackerA.addI32(scale_q);
		invoke(7, fPackerA);
	}
}
