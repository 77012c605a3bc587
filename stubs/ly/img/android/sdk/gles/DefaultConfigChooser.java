/*
 * Stand-in for the imaging SDK's EGL config chooser (GL is not rebuilt here).
 */
package ly.img.android.sdk.gles;

public class DefaultConfigChooser {
    public DefaultConfigChooser(boolean withDepthBuffer, int glVersion) {
    }
}
