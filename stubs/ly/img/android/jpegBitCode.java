/*
 * Stand-in for the bitcode of the "jpeg" RenderScript kernel, which the RenderScript compiler
 * makes from kernel sources that the project doesn't hold: empty arrays.
 */
package ly.img.android;

public class jpegBitCode {
    /** The 32-bit bitcode. */
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    /** The 64-bit bitcode. */
    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
