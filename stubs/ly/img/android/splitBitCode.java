/*
 * Stand-in for the bitcode of the "split" RenderScript kernel, which the RenderScript compiler
 * makes from kernel sources that the project doesn't hold: empty arrays.
 */
package ly.img.android;

public class splitBitCode {
    /** The 32-bit bitcode. */
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    /** The 64-bit bitcode. */
    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
