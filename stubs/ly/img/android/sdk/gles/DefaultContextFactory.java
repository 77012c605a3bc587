/*
 * Stand-in for the imaging SDK's EGL context factory (GL is not rebuilt here).
 */
package ly.img.android.sdk.gles;

public class DefaultContextFactory {
    public DefaultContextFactory(int glVersion) {
    }
}
