/*
 * Stand-in for the RenderScript support library's Script (the renderer is not rebuilt here):
 * no kernel runs; it records the variables set and the kernel slots launched or invoked.
 */
package android.support.v8.renderscript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Script {
    /** Each variable slot and the value last set there: an Allocation or the packed bytes. */
    public final Map<Integer, Object> variables = new HashMap<Integer, Object>();
    /** Each kernel launched, as its slot. */
    public final List<Integer> launched = new ArrayList<Integer>();
    /** Each invokable called, as its slot and its packed arguments (null for none). */
    public final List<Object[]> invoked = new ArrayList<Object[]>();

    public void setVar(int index, Allocation value) {
        variables.put(index, value);
    }

    public void setVar(int index, FieldPacker value) {
        variables.put(index, value.getData().clone());
    }

    protected void forEach(int slot, Allocation in, Allocation out, FieldPacker params,
                           LaunchOptions options) {
        // Records the slot only; the support library runs the kernel over the allocations.
        launched.add(slot);
    }

    protected void invoke(int slot) {
        invoked.add(new Object[]{slot, null});
    }

    protected void invoke(int slot, FieldPacker params) {
        invoked.add(new Object[]{slot, params.getData().clone()});
    }

    public static final class LaunchOptions {
    }
}
