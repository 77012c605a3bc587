/*
 * Draws a frame bitmap over the edited image and applies its own scale and translation fields to
 * the canvas instead of moving the View. State events drive it. Crop changes and image-rect
 * changes recompute the destination rectangle through updateFrameRect. A frame-settings change
 * starts a worker-thread load that builds the bitmap for the current view size and then fades it
 * in on the main thread. The view starts disabled, and once enabled it feeds multi-finger gestures
 * into the crop settings' scale context. registerStateHandlers runs in the constructor because
 * every handler reads frameSettings and cropSettings.
 */
package ly.img.android.sdk.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.sdk.models.chunk.RectI;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.state.CropSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.FrameSettings;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.operator.FrameOperation;
import ly.img.android.sdk.utils.ScaledMotionEventWrapper;
import ly.img.android.sdk.utils.ThreadUtils;

public class FrameView extends View {

    private CropSettings cropSettings;
    private FrameSettings frameSettings;

    /**
     * These values are returned by the getPadding overrides instead of the View's own padding.
     * setPadding only records them and redraws, so they never reach layout.
     */
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    /**
     * onDraw applies these to the canvas, and the overridden translation getters and setters read
     * and write them, so the View itself is never moved.
     */
    private float scale = 1f;
    private float translationX = 0;
    private float translationY = 0;
    /**
     * Snapshot taken at a gesture checkpoint: [0] x offset, [1] y offset, [2] scale. Later
     * multi-pointer events apply their diffs against it.
     */
    private float[] transformValues;

    /**
     * Replaced on every size change. Its size sets how large the frame bitmap is built and the
     * bounds the crop rect is fitted into.
     */
    private Rect viewRect = new Rect();
    private Rect imageRect = new Rect();

    private Bitmap frameBitmap;
    private Rect bitmapSourceRect = new Rect();
    private Rect bitmapDestRect = new Rect();
    /**
     * The config the current bitmap was built from. The loader compares against it to skip
     * rebuilding when the settings did not change.
     */
    private AbstractConfig.FrameConfigInterface frameConfig = null;

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Animates from whatever alpha the view has now to fully opaque. The loader sets alpha to 0
     * first, so the fade after a load runs from 0 to 1.
     */
    protected Animator createAlphaAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator = ObjectAnimator.ofFloat(this, "alpha", getAlpha(), 1f);
        animatorSet.playTogether(animator);
        return animatorSet;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchHandled = true;

        // A disabled view leaves the event to View. An enabled view reports every event as
        // handled.
        if (!isEnabled()) {
            touchHandled = super.onTouchEvent(event);
        } else {

            // The wrapper is given the current scale and translation so gestures are measured in
            // the same space the frame is drawn in.
            ScaledMotionEventWrapper motionEvent = new ScaledMotionEventWrapper(event, scale, translationX, translationY);

            CropSettings.ScaleContext scaleContext = cropSettings.createScaleContext(imageRect);

            // One finger is not treated as a zoom, so the crop is reset.
            if (motionEvent.getPointerCount() == 1) {
                scaleContext.resetCrop();
            } else if (motionEvent.isCheckpoint()) {
                transformValues = scaleContext.getScaleValues();
            } else {
                ScaledMotionEventWrapper.TransformDiff transform = motionEvent.getTransformDiff();
                // With a baseline of (100, 50, 0.5), a move of xDiff 20, yDiff -10 and scaleDiff 2
                // gives offset (80, 60) and scale 0.25.
                float offsetX = transformValues[0] - transform.xDiff;
                float offsetY = transformValues[1] - transform.yDiff;
                float scale = transformValues[2] / transform.scaleDiff;

                // zoomAt applies the requested zoom and returns the range the offsets may take.
                RectF limit = scaleContext.zoomAt(offsetX, offsetY, scale);

                //Constrain the view on screen
                if (limit.left > offsetX) {
                    // The baseline is shifted by the overshoot so the next event starts inside the
                    // limits. With limit.left 90 and offsetX 80, the baseline x grows by 10.
                    transformValues[0] += limit.left - offsetX;
                }
                if (limit.right < offsetX) {
                    transformValues[0] += limit.right - offsetX;
                }
                if (limit.top > offsetY) {
                    transformValues[1] += limit.top - offsetY;
                }
                if (limit.bottom < offsetY) {
                    transformValues[1] += limit.bottom - offsetY;
                }

                // The scale is held between 0.09 and 1.001 by adjusting the baseline. A computed
                // scale of 1.2 lowers the stored baseline by 0.199.
                if (scale > 1.001) {
                    transformValues[2] += 1.001 - scale;
                }
                if (scale < 0.09) {
                    transformValues[2] += 0.09 - scale;
                }
            }
        }

        return touchHandled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new Rect is created rather than the old one being mutated. A frame bitmap already
        // built keeps the size it was made with until the next load.
        viewRect = new Rect(0, 0, w, h);
    }

    @Override
    public float getTranslationX() {
        return translationX;
    }

    @Override
    public void setTranslationX(float translationX) {
        this.translationX = translationX;
        // postInvalidate lets this setter be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    public float getTranslationY() {
        return translationY;
    }

    @Override
    public void setTranslationY(float translationY) {
        this.translationY = translationY;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // The scale is applied before the translate, so the translation is scaled too. With scale
        // 2 and translationX 10 the bitmap moves 20 pixels.
        canvas.scale(scale, scale);
        canvas.translate(translationX, translationY);
        // Read once: the loader thread may clear the field between the check and the draw.
        Bitmap frameBitmap = this.frameBitmap;
        // The bitmap is null while a load is in progress or when no frame is selected.
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, bitmapSourceRect, bitmapDestRect, null);
        }
        canvas.restore();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        postInvalidate();
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    public FrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Clears the will-not-draw flag so onDraw is called for this view.
        setWillNotDraw(false);

        // The view starts disabled, so touches fall through to View until it is enabled.
        setEnabled(false);

        registerStateHandlers();
    }

    public void registerStateHandlers() {
        StateHandler stateHandler = StateHandler.from(getContext());
        frameSettings = stateHandler.getOrCreateState(FrameSettings.class);
        cropSettings = stateHandler.getOrCreateState(CropSettings.class);

        // After this call the handler can deliver state events to the @OnStateEvent methods below.
        stateHandler.registerListener(this);
    }

    @OnStateEvent(
            stateClass = CropSettings.class,
            eventIds = {2, 3, 4}
    )
    protected void onCropSettingsChanged() {
        // Crop events 2, 3 and 4 each change the frame's target area, so the rectangle is rebuilt
        // before the redraw.
        updateFrameRect();
        postInvalidate();
    }

    protected void updateFrameRect() {
        AbstractConfig.FrameConfigInterface frameConfig = frameSettings.getFrameConfig();
        RectF frameRect = cropSettings.getScaledCropRect();
        // With no frame, or a "none" frame, the bitmap is stretched over the image rect. Otherwise
        // RectI.fitInside combines the crop rect size with the view size, and the frame config
        // derives its rectangle from that result.
        if (frameConfig == null || frameConfig.isNone()) {
            // Assigns the same Rect object as imageRect, not a copy.
            bitmapDestRect = imageRect;
        } else {
            RectF zoomRect = RectI.fitInside(frameRect.width(), frameRect.height(),
                    viewRect.width(), viewRect.height());
            bitmapDestRect = frameConfig.calculateFrameRect(zoomRect);
        }
    }

    @OnStateEvent(
            stateClass = EditorShowState.class,
            eventIds = 2
    )
    protected void setImageRect(EditorShowState state) {
        // Event 2 of EditorShowState provides the image area. The frame rect depends on it
        // whenever no frame is set.
        imageRect = state.getImageRect();
        updateFrameRect();
        postInvalidate();
    }

    @OnStateEvent(
            stateClass = FrameSettings.class,
            eventIds = 2
    )
    protected synchronized void onSettingsChangeEvent() {
        // Any frame-settings event 2 schedules a reload. The loader decides whether anything
        // actually changed.
        loadFrameBitmap();
    }

    protected synchronized void loadFrameBitmap() {
        // Bitmap creation runs on a worker thread, and every view update inside is posted back to
        // the main thread.
        ThreadUtils.runOnWorkerThread("FrameLoad", ThreadUtils.PRIORITY.NORM_PRIORITY, new ThreadUtils.WorkerThreadRunnable() {
            @Override
            public void run() {
                final AbstractConfig.FrameConfigInterface frameConfig = frameSettings.getFrameConfig();

                // The bitmap is reloaded when nothing was loaded before or the config differs. A
                // change from a frame to null still passes, because equals(null) is false.
                if (FrameView.this.frameConfig == null || !FrameView.this.frameConfig.equals(frameConfig)) {
                    FrameView.this.frameConfig = frameConfig;
                    // The old bitmap is dropped first, so onDraw shows nothing while the new one
                    // is built.
                    frameBitmap = null;

                    runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                        @Override
                        public void run() {
                            FrameView.this.invalidate();
                            FrameView.this.setAlpha(0f);
                        }
                    });

                    if (frameConfig != null && !frameConfig.isNone()) {
                        // The bitmap is sized to the view at the moment of loading, and later size
                        // changes do not rebuild it.
                        frameBitmap = FrameOperation.createFrameBitmap(frameConfig, viewRect.width(), viewRect.height());
                        bitmapSourceRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
                    } else {
                        frameBitmap = null;
                        bitmapSourceRect.set(0, 0, 0, 0);
                    }
                    // The destination rect is recomputed here because the new config may produce a
                    // different frame rectangle.
                    updateFrameRect();

                    runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                        @Override
                        public void run() {
                            FrameView.this.invalidate();
                            FrameView.this.createAlphaAnimator().start();
                        }
                    });
                }
            }
        });
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        postInvalidate();
    }
}
