/*
 * Stand-in for the imaging SDK's GL texture view (GL is not rebuilt here): a TextureView whose
 * queued events run in order on its own GL thread.
 */
package ly.img.android.sdk.gles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.img.android.sdk.renderer.PreviewRenderer;

public class GlTextureView extends TextureView {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();

    public GlTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEGLConfigChooser(DefaultConfigChooser configChooser) {
    }

    public void setEGLContextFactory(DefaultContextFactory contextFactory) {
    }

    public void setRenderer(PreviewRenderer renderer) {
    }

    public void setRenderMode(int renderMode) {
    }

    public void queueEvent(Runnable event) {
        glThread.execute(event);
    }
}
