/*
 * Hosts editor layers as child views and keeps them in step with LayerListSettings. A list-change
 * event drops layers that left the list, reorders the ones that remain and adds new ones with a
 * scale-in animation. The container passes scale, translation, padding and the image rect on to
 * each layer. It draws a striped mask outside the padded image area, and after that each layer
 * draws itself. In brush edit mode the paint layer receives every touch. Otherwise a tap selects
 * the topmost layer that accepts it, and other gestures go to the selected layer.
 * updateMemoryBudget shares a cache budget between the layers.
 */
package ly.img.android.sdk.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.sdk.models.state.BrushLayerSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.utils.ScaledMotionEventWrapper;

public class LayerContainerView extends RelativeLayout {
    /**
     * Static paint shared by every instance. With SRC_IN the stripes appear only where pixels
     * already exist underneath. The gradient runs diagonally from (0, 32) to (32, 0) and repeats:
     * opaque from 0 to 7/16, transparent from 7/16 to 9/16, then opaque to the end. This makes
     * diagonal stripes.
     */
    static Paint gradientPaint = new Paint();
    private LayerListSettings layerListSettings;
    private BrushLayerSettings brushLayerSettings;
    /**
     * Null until the first EditorShowState event. addLayer passes whatever value is here to each
     * new layer.
     */
    private Rect imageRect;
    /**
     * The budget starts at half the maximum heap, and updateMemoryBudget can only lower it.
     */
    long maxCacheBytes = Runtime.getRuntime().maxMemory() / 2;

    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    /**
     * These are forwarded to each layer and applied when the mask is drawn. The overridden
     * translation accessors keep the container itself from moving.
     */
    private float scale = 1;
    private float translationX = 0;
    private float translationY = 0;

    static {
        gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setShader(new LinearGradient(0, 16 * 2, 16 * 2, 0, new int[]{
                0xFF222222, 0xFF222222,
                0, 0,
                0xFF222222, 0xFF222222,
        }, new float[]{0, 7f / 16, 7f / 16, 9f / 16, 9f / 16, 1,}, Shader.TileMode.REPEAT));
    }

    public LayerContainerView(Context context) {
        this(context, null);
    }

    public LayerContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An offscreen hardware layer lets the SRC_IN mask blend against the children's pixels
        // already drawn into it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        registerStateHandler();
    }

    public void registerStateHandler() {
        StateHandler stateHandler = StateHandler.from(getContext());
        layerListSettings = stateHandler.getOrCreateState(LayerListSettings.class);
        stateHandler.registerListener(this);
        brushLayerSettings = stateHandler.getOrCreateState(BrushLayerSettings.class);
    }


    @OnStateEvent(
            stateClass = EditorShowState.class,
            eventIds = 2
    )
    protected void setImageRect(EditorShowState state) {
        // The rect is kept so layers added later through addLayer get it as well.
        imageRect = state.getImageRect();

        for (LayerListSettings.Layer layer : getLayers()) {
            layer.setImageRect(imageRect);
        }
    }

    @OnStateEvent(
            stateClass = LayerListSettings.class,
            eventIds = 3
    )
    protected void refreshList() {

        // invalidLayers starts as a copy of the current children, and every layer still listed is
        // taken out of it. Whatever remains is removed.
        List<LayerListSettings.LayerSettings> newLayers = layerListSettings.getLayerSettingsList();
        ArrayList<LayerListSettings.Layer> validLayers = getLayers();
        ArrayList<LayerListSettings.Layer> invalidLayers = new ArrayList<LayerListSettings.Layer>(validLayers);

        for (LayerListSettings.LayerSettings settings : newLayers) {
            LayerListSettings.Layer layer = settings.getLayer(getContext());
            if (validLayers.contains(layer)) {
                invalidLayers.remove(layer);
            }
        }

        for (LayerListSettings.Layer layer : invalidLayers) {
            removeLayer(layer);
        }

        // Listed layers are visited in list order. Existing ones are moved to the front and
        // missing ones are added, so the last listed ends on top. With children [A, B] and the
        // list [B, C], A is removed, B is moved to the front and C is added above it.
        for (LayerListSettings.LayerSettings settings : newLayers) {
            LayerListSettings.Layer layer = settings.getLayer(getContext());
            if (validLayers.contains(layer)) {
                bringChildToFront(settings.getLayer(getContext()).getLayerView(getContext()));
            } else {
                addLayer(settings);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected void removeLayer(LayerListSettings.Layer layer) {
        if (layer == null) {
            return;
        }
        // Calls the superclass directly, so the view is detached at once without the fade-out that
        // the removeView override below adds.
        super.removeView(layer.getLayerView(getContext()));
    }

    protected void addLayer(LayerListSettings.LayerSettings layerSettings) {
        // Settings no longer in the list are ignored, so a stale request cannot add a view.
        if (layerListSettings.indexOf(layerSettings) < 0) {
            return;
        }
        LayerListSettings.Layer layer = layerSettings.getLayer(getContext());
        layer.setImageRect(imageRect);

        View view = layer.getLayerView(getContext());
        // A layer without a view adds nothing, although it has already been given the image rect.
        if (view == null) {
            return;
        }

        // A new layer takes the container's current transform so it lines up with the layers
        // already shown.
        layer.setScale(scale);
        layer.setTranslationX(translationX);
        layer.setTranslationY(translationY);

        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator1 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        Animator animator2 = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
        Animator animator3 = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
        animatorSet.playTogether(animator1, animator2, animator3);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The parent's addView is used because the addView overloads here are deprecated for
        // callers.
        super.addView(view, layoutParams);
        animatorSet.start();
    }

    /**
     * All layers' allocated and requested bytes are summed. Used heap excluding the layers is
     * estimated, and half the remaining heap becomes the allowed cache. maxCacheBytes is lowered
     * to that allowance if needed. cacheScale is maxCacheBytes divided by the requested bytes,
     * clamped to the range 0 to 1.
     */
    protected float updateMemoryBudget(LayerListSettings.Layer ignoreLayer) {

        long allocatedByteCount = 0, requestedByteCount = 0;
        for (LayerListSettings.Layer layer : getLayers()) {
            allocatedByteCount += layer.getAllocatedByteCount();
            requestedByteCount += layer.getRequestedByteCount();
        }

        long maxMemory = Runtime.getRuntime().maxMemory();
        long usedMemory = Runtime.getRuntime().totalMemory() - allocatedByteCount;
        // With a max heap of 256 MB, a total heap of 100 MB and 20 MB allocated, used is 80 MB and
        // the allowance is 88 MB. If 176 MB is requested, the scale is 0.5.
        long allowedCacheSize = (maxMemory - usedMemory) / 2;

        if (maxCacheBytes > allowedCacheSize) {
            maxCacheBytes = allowedCacheSize;
        }

        // With zero requested bytes the double division gives Infinity, which clamps to 1. When
        // both are zero the result is NaN, which fails the > 0 test and becomes 0.
        float usedPercentage = (float) ((double) maxCacheBytes / requestedByteCount);
        float cacheScale = usedPercentage > 0 ? usedPercentage < 1 ? usedPercentage : 1 : 0;

        for (LayerListSettings.Layer layer : getLayers()) {
            // The ignored layer is not notified here. The return value lets the caller apply the
            // scale to it directly.
            if (ignoreLayer != layer)
                layer.onScaleChanged(cacheScale);
        }
        return cacheScale;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the SRC_IN mask can only paint over their pixels.
        super.dispatchDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The image area is the canvas minus the stored padding, not the View's padding.
        Rect image = new Rect(
                paddingLeft, paddingTop,
                width - paddingRight, height - paddingBottom
        );

        canvas.save();

        Matrix transform = new Matrix();
        // postTranslate is applied before postScale, so a point x maps to (x + translationX) *
        // scale. With translationX 10 and scale 2, x 0 lands at 20.
        transform.postTranslate(translationX, translationY);
        transform.postScale(scale, scale);
        canvas.concat(transform);
        // The mask is drawn only when the padded area has a positive width. The four bands overlap
        // at the corners.
        if (image.width() > 0) {
            // draw mask to hide the view behind the image area
            canvas.drawRect(0, 0, width, image.top, gradientPaint);
            canvas.drawRect(0, 0, image.left, height, gradientPaint);
            canvas.drawRect(0, image.bottom, width, height, gradientPaint);
            canvas.drawRect(image.right, 0, width, height, gradientPaint);
        }

        canvas.restore();

        // Each layer draws on the canvas after restore, so the mask transform does not apply to
        // it.
        for (LayerListSettings.Layer layer : getLayers()) {
            layer.onDrawLayer(canvas);
        }

    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        for (LayerListSettings.Layer layer : getLayers()) {
            layer.setScale(scale);
        }
    }

    /**
     * A new list is built on each call from the children that implement Layer, in drawing order.
     * Views in the middle of a removal animation are still included.
     */
    public ArrayList<LayerListSettings.Layer> getLayers() {
        final int childCount = getChildCount();
        ArrayList<LayerListSettings.Layer> tmpViews = new ArrayList<LayerListSettings.Layer>(childCount);

        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child instanceof LayerListSettings.Layer) {
                tmpViews.add((LayerListSettings.Layer) child);
            }
        }

        return tmpViews;
    }

    @Override
    public void removeView(final View child) {
        // The view shrinks and fades out over 500 ms and is detached only when the animation ends.
        // Until then it stays a child.
        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator1 = ObjectAnimator.ofFloat(child, "alpha", child.getAlpha(), 0f);
        Animator animator2 = ObjectAnimator.ofFloat(child, "scaleX", child.getScaleX(), 0f);
        Animator animator3 = ObjectAnimator.ofFloat(child, "scaleY", child.getScaleY(), 0f);
        animatorSet.playTogether(animator1, animator2, animator3);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LayerContainerView.super.removeView(child);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    public void setInteractionEnabled(boolean enable) {
        setEnabled(enable);
    }

    /**
     * The method is synchronized so the touch path and the layer list it reads are not entered by
     * two threads at once.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent self) {
        boolean touchHandled = false;

        ScaledMotionEventWrapper motionEvent = new ScaledMotionEventWrapper(self, scale, translationX, translationY);

        // Brush edit mode takes every event, even when the container is disabled.
        if (brushLayerSettings.isInEditMode()) {
            // in brush mode all touches go to the paint layer
            PaintLayer paintLayer = brushLayerSettings.getLayer(getContext());
            paintLayer.handleMotionEvent(motionEvent);
            return true;
        }

        if (!isEnabled()) {
            touchHandled = super.onTouchEvent(self);
        } else {
            LayerListSettings.Layer selectedLayer = null;
            LayerListSettings.LayerSettings settings = layerListSettings.getSelected();

            // Taps are tested from the end of the list down, so the top layer wins. With the list
            // [A, B] and both accepting the tap, B is selected. A tap that no layer accepts clears
            // the selection.
            if (motionEvent.isTap()) {
                List<LayerListSettings.LayerSettings> layers = layerListSettings.getLayerSettingsList();
                for (int i = layers.size() - 1; i >= 0; --i) {
                    LayerListSettings.LayerSettings layerSetting = layers.get(i);
                    LayerListSettings.Layer layer = layerSetting.getLayer(getContext());

                    if (layer.consumesMotionEvent(motionEvent)) {
                        layerListSettings.setSelected(layerSetting);
                        return true;
                    }
                }
                layerListSettings.setSelected(null);
                return true;
            }

            // Events that are not taps go only to the selected layer. They count as handled even
            // when nothing is selected.
            if (settings != null) {
                selectedLayer = settings.getLayer(getContext());
            }

            if (selectedLayer != null) {
                selectedLayer.handleMotionEvent(motionEvent);
            }
            touchHandled = true;
        }

        return touchHandled;
    }

    @Override
    public float getTranslationX() {
        return translationX;
    }

    @Override
    public void setTranslationX(float translationX) {
        this.translationX = translationX;
        // Every layer receives the same translation, so all layers keep the same offset on screen.
        for (LayerListSettings.Layer layer : getLayers()) {
            layer.setTranslationX(translationX);
        }
    }

    @Override
    public float getTranslationY() {
        return translationY;
    }

    @Override
    public void setTranslationY(float translationY) {
        this.translationY = translationY;
        for (LayerListSettings.Layer layer : getLayers()) {
            layer.setTranslationY(translationY);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        // Only paint layers receive the padding.
        for (LayerListSettings.Layer layer : getLayers()) {
            if (layer instanceof PaintLayer) {
                ((PaintLayer) layer).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }

        // invalidate, not postInvalidate, so this is meant to be called on the UI thread.
        invalidate();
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

    // Adding views directly is deprecated; layers are added through addLayer

    @Deprecated
    @Override
    public final void addView(View child, int width, int height) {
        // The overloads are final, so a subclass cannot intercept them. Each one still passes
        // straight to the parent without layer setup.
        super.addView(child, width, height);
    }

    @Deprecated
    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Deprecated
    @Override
    public final void addView(View child, int index) {
        super.addView(child, index);
    }

    @Deprecated
    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Deprecated
    @Override
    public final void addView(View child) {
        super.addView(child);
    }
}
