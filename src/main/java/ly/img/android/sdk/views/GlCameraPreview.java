/*
 * Shows the camera preview on a texture-backed GL view through a PreviewRenderer and can apply an
 * image filter. Renderer and camera calls are queued onto the GL thread with queueEvent, and
 * layout requests go to the UI thread with post. Nothing is refreshed until onCameraStarted sets
 * the started flag. The first refresh after that reads the GL texture limits and hands them to the
 * shared Cam. Frames are drawn only on request, not continuously.
 */
package ly.img.android.sdk.views;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import ly.img.android.acs.Cam;
import ly.img.android.acs.CamView;
import ly.img.android.sdk.gles.DefaultConfigChooser;
import ly.img.android.sdk.gles.DefaultContextFactory;
import ly.img.android.sdk.gles.GlTextureView;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.renderer.PreviewRenderer;

public class GlCameraPreview extends GlTextureView implements CamView.Preview, PreviewRenderer.RendererCallback {

    final boolean initialized;
    /**
     * The camera singleton. The renderer is pointed at this same instance.
     */
    private final Cam cam = Cam.getInstance();
    protected final PreviewRenderer renderer;
    /**
     * Zero means the GL limits have not been read yet. Both values are filled on the GL thread
     * during the first refresh.
     */
    private int maxTextureSize;
    private int maxRenderbufferSize;
    /**
     * Set by onCameraStarted. Until then refreshPreview does nothing.
     */
    private boolean started = false;

    public GlCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialized = true;

        setEGLConfigChooser(new DefaultConfigChooser(false, 2));

        // Init the GL context and renderer
        setEGLContextFactory(new DefaultContextFactory(2));
        renderer = new PreviewRenderer(context, this);
        setRenderer(renderer);
        // RENDERMODE_WHEN_DIRTY draws a frame only when one is requested, not in a continuous
        // loop.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public GlCameraPreview(Context context) {
        this(context, null);
    }

    public AbstractConfig.ImageFilterInterface getFilter() {
        return renderer.getFilter();
    }

    public synchronized void setFilter(final AbstractConfig.ImageFilterInterface filter) {
        // The renderer is only touched from the GL thread, so the filter swap is queued there
        // rather than done on the caller's thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setFilter(filter);
            }
        });
    }

    @Override
    public void onFormatChanged(int format, int buffer) {
        // ignore by default
    }

    @Override
    public synchronized void refreshPreview() {
        if (started) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // glGetIntegerv needs a current GL context, which is why the query runs inside
                    // the queued event. It runs once, on the first refresh.
                    if (maxTextureSize == 0) {
                        int[] tmp = new int[1];
                        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, tmp, 0);
                        maxTextureSize = tmp[0];
                        GLES20.glGetIntegerv(GLES20.GL_MAX_RENDERBUFFER_SIZE, tmp, 0);
                        maxRenderbufferSize = tmp[0];
                        // Cam receives the device limits before the renderer is bound to the
                        // camera.
                        cam.setMaxTextureSizes(maxTextureSize, maxRenderbufferSize);
                    }
                    updateRendererCamera();
                }
            });
        }
    }

    @Override
    public synchronized void onSurfaceReleased() {
        // ignore by default
    }

    @Override
    public synchronized void onCameraStarted() {
        started = true;
        refreshPreview();
    }

    private synchronized void updateRendererCamera() {
        // Control goes to the UI thread for requestLayout and then back to the GL thread for
        // setCamera, because each call must run on its own thread.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderer.setCamera(cam, true);
                    }
                });
            }
        });
    }

    @Override
    public synchronized void onCameraStopped() {
        // The preview is stopped from the GL thread, in order with any renderer work already
        // queued.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                cam.stopPreview();
            }
        });
    }
}
