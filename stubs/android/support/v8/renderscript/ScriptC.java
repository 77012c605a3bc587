/*
 * Stand-in for the RenderScript support library's ScriptC: a Script made from a named script's
 * bitcode, which is not compiled here.
 */
package android.support.v8.renderscript;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
    }
}
