/*
 * Stand-in for the RenderScript support library's runtime exception.
 */
package android.support.v8.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
