/*
 * Stand-in for the imaging SDK's camera (a device is not rebuilt here): one camera whose preview
 * is started by the renderer and can be stopped.
 */
package ly.img.android.acs;

public class Cam {
    private static final Cam instance = new Cam();

    private boolean previewRunning;

    public static Cam getInstance() {
        return instance;
    }

    /** No camera frames are made here, so the GL limits bound nothing. */
    public void setMaxTextureSizes(int maxTextureSize, int maxRenderbufferSize) {
    }

    public void startPreview() {
        previewRunning = true;
    }

    public void stopPreview() {
        previewRunning = false;
    }

    public boolean isPreviewRunning() {
        return previewRunning;
    }
}
