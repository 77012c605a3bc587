/*
 * Stand-in for the imaging SDK's camera view (a device is not rebuilt here): only the preview
 * contract that the camera drives.
 */
package ly.img.android.acs;

public final class CamView {
    private CamView() {
    }

    public interface Preview {
        void refreshPreview();

        void onCameraStarted();

        void onCameraStopped();
    }
}
