/*
 * Stand-in for the imaging SDK's camera (a device is not rebuilt here): one camera that takes
 * the GL texture limits and whose preview can be stopped.
 */
package ly.img.android.acs;

public class Cam {
    private static final Cam instance = new Cam();

    private int maxTextureSize;
    private int maxRenderbufferSize;
    private boolean previewRunning;

    public static Cam getInstance() {
        return instance;
    }

    public void setMaxTextureSizes(int maxTextureSize, int maxRenderbufferSize) {
        this.maxTextureSize = maxTextureSize;
        this.maxRenderbufferSize = maxRenderbufferSize;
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
