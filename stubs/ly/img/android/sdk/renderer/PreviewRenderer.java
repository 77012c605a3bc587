/*
 * Stand-in for the imaging SDK's camera preview renderer (a renderer is not rebuilt here): holds
 * the filter and starts the preview of the camera it is given.
 */
package ly.img.android.sdk.renderer;

import android.content.Context;

import ly.img.android.acs.Cam;
import ly.img.android.sdk.models.config.AbstractConfig;

public class PreviewRenderer {
    private AbstractConfig.ImageFilterInterface filter;

    public PreviewRenderer(Context context, RendererCallback callback) {
    }

    public AbstractConfig.ImageFilterInterface getFilter() {
        return filter;
    }

    public void setFilter(AbstractConfig.ImageFilterInterface filter) {
        this.filter = filter;
    }

    public void setCamera(Cam cam, boolean startPreview) {
        if (startPreview) {
            cam.startPreview();
        }
    }

    public interface RendererCallback {
        void onFormatChanged(int format, int buffer);

        void onSurfaceReleased();
    }
}
