/*
 * Records single-pointer touches into the painting held by the BrushLayerSettings and displays it
 * through a full-size PaintPreview child. The layer registers as a settings listener on
 * construction and unregisters on detach; state action 5 toggles the enabled flag, which gates
 * touch recording. Translation and scale are stored locally, and the translation handed to the
 * View is always multiplied by the current scale. During drawing, children render into an
 * offscreen layer and a CLEAR paint erases everything outside the padding and draw region.
 * drawPaintingPreview renders the same painting onto another canvas, mapped from view coordinates
 * to image coordinates.
 */
package ly.img.android.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.math.BigDecimal;
import java.math.MathContext;

import ly.img.android.sdk.brush.drawer.PaintingDrawer;
import ly.img.android.sdk.brush.models.Painting;
import ly.img.android.sdk.brush.views.PaintPreview;
import ly.img.android.sdk.models.chunk.RectI;
import ly.img.android.sdk.models.state.BrushLayerSettings;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.models.state.manager.StateListenerInterface;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.android.sdk.utils.ScaledMotionEventWrapper;

/**
 * Layer that records single-pointer touches into the painting held by its BrushLayerSettings and
 * shows it through a PaintPreview child, masking everything outside its padding and draw region.
 */
public class PaintLayer extends FrameLayout implements LayerListSettings.Layer, StateListenerInterface {

    /**
     * Reused by drawPaintingPreview and reset at the start of every call, so no transform carries
     * over between previews.
     */
    private final Matrix matrix = new Matrix();
    private BrushLayerSettings settings;
    private Painting painting = null;

    /**
     * Translation is kept in unscaled units; the View receives translation times scale, e.g.
     * translationX 10 at scale 2 becomes 20.
     */
    private float scale = 1;
    private float translationX = 0;
    private float translationY = 0;

    /**
     * Configured in the constructor with CLEAR mode, so any area it fills becomes fully
     * transparent inside the saved layer.
     */
    private final Paint maskPaint;
    /**
     * An empty rect means no extra narrowing beyond the padding; drawMask only intersects with it
     * when it is non-empty.
     */
    private Rect drawRegion = new Rect();

    /**
     * Padding lives in these fields and the getters below return them; drawMask reads them to
     * decide what stays visible.
     */
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    /**
     * Create a layer that shows and records a painting
     *
     * @param context       Android Context
     * @param attrs         Android AttributeSet
     * @param defStyleAttr  Android style ID
     * @param settings      the layer reference
     */
    public PaintLayer(Context context, AttributeSet attrs, int defStyleAttr, BrushLayerSettings settings) {
        super(context, attrs, defStyleAttr);

        this.settings = settings;
        // The listener stays registered until onDetachedFromWindow removes it.
        settings.addListener(this);
        painting = settings.getPainting();

        final PaintPreview paintPreview = new PaintPreview(getContext(), painting);
        addView(paintPreview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Starts disabled, so handleMotionEvent ignores touches until onStateChanged enables the
        // layer from the edit-mode flag.
        setEnabledState(false);

        // A pivot at the origin makes scaling grow from the top-left corner, which matches
        // multiplying the translation by the scale.
        setPivotX(0);
        setPivotY(0);

        maskPaint = new Paint();
        maskPaint.setColor(0x00000000);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    public PaintLayer(Context context, BrushLayerSettings settings) {
        this(context, null, settings);
    }

    public PaintLayer(Context context, AttributeSet attrs, BrushLayerSettings settings) {
        this(context, attrs, 0, settings);
    }

    private void setEnabledState(boolean state) {
        setEnabled(state);
    }

    @Override
    public void setTranslationX(float translationX) {
        this.translationX = translationX;
        super.setTranslationX(this.translationX * scale);
    }

    @Override
    public void setTranslationY(float translationY) {
        this.translationY = translationY;
        super.setTranslationY(this.translationY * scale);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        // super.setPadding is not called; only the mask reflects the new values, so a redraw is
        // requested.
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

    @Override
    public void setScale(float scale) {
        // The translation is reapplied because its stored value is unscaled and must be multiplied
        // again by the new scale.
        this.scale = scale;
        super.setScaleX(this.scale);
        super.setScaleY(this.scale);
        super.setTranslationX(translationX * this.scale);
        super.setTranslationY(translationY * this.scale);
    }

    @Override
    public void onScaleChanged(float scale) {
        // NOOP
    }

    @Override
    public void handleMotionEvent(ScaledMotionEventWrapper motionEventWrapper) {
        // Events with two or more pointers are skipped entirely. A new gesture opens a paint chunk
        // with the current brush, each event appends its first pointer's position, and ACTION_UP
        // closes the chunk.
        if (isEnabled() && motionEventWrapper.getPointerCount() == 1) {
            if (motionEventWrapper.isNewGesture()) {
                painting.startPaintChunk(settings.getBrush());
            }
            painting.addPoint(motionEventWrapper.getX(0), motionEventWrapper.getY(0));
            if (motionEventWrapper.getActionMasked() == MotionEvent.ACTION_UP) {
                painting.endPaintChunk();
            }
        }
    }

    @Override
    public void setImageRect(Rect imageRect) {
        // NOOP
    }

    @Override
    public int getAllocatedByteCount() {
        // Estimates four bytes per pixel, e.g. a 1080x1920 layer reports 8294400.
        return getWidth() * getHeight() * 4;
    }

    @Override
    public long getRequestedByteCount() {
        return getAllocatedByteCount();
    }

    @Override
    public View getLayerView(Context context) {
        return this;
    }

    @Override
    public boolean consumesMotionEvent(ScaledMotionEventWrapper motionEventWrapper) {
        return false;
    }

    @Override
    public void onDrawLayer(Canvas canvas) {
        //NOOP
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer confines the CLEAR mask to this view's own pixels; without it the
        // mask would erase whatever was drawn beneath this view.
        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        drawMask(canvas);
        canvas.restore();
    }

    private void drawMask(Canvas canvas) {
        final int w = canvas.getWidth();
        final int h = canvas.getHeight();

        // Example: on a 100x100 canvas with padding 10 on each side this gives (10,10,90,90); a
        // draw region of (0,0,50,50) narrows it to (10,10,50,50).
        final Rect drawRegion = new Rect(
                this.paddingLeft, this.paddingTop,
                w - this.paddingRight, h - this.paddingBottom);
        // A region set through setDrawRegion narrows the area further; with no overlap all is masked.
        if (!this.drawRegion.isEmpty() && !drawRegion.intersect(this.drawRegion)) {
            drawRegion.setEmpty();
        }

        // The four strips may overlap, which is harmless for CLEAR. For an empty rect (0,0,0,0),
        // the bottom strip spans the whole canvas, so everything is masked.
        canvas.drawRect(0, 0, w, drawRegion.top, maskPaint);
        canvas.drawRect(0, 0, drawRegion.left, h, maskPaint);
        canvas.drawRect(0, drawRegion.bottom, w, h, maskPaint);
        canvas.drawRect(drawRegion.right, 0, w, h, maskPaint);
    }

    public void setDrawRegion(Rect rect) {
        // The rect is kept by reference and an empty rect turns off the extra narrowing.
        drawRegion = rect;
        invalidate();
    }

    private static final MathContext mathContext = MathContext.DECIMAL64;

    @Override
    public void drawPaintingPreview(Canvas canvas, Rect imageSize, Rect targetSize) {
        // If fitInside returns (0,250,1000,750) for a 2000x1000 image in a 1000x1000 view, the
        // offset is (0,-250) and both scales are 2. View point (500,500) then maps to (500,250)
        // and finally to image point (1000,500).
        final Rect imagePaddingRect = RectI.fitInside(
                imageSize.width(), imageSize.height(),
                getWidth(), getHeight()
        ).getRounded();

        final int imageOffsetX = -imagePaddingRect.left;
        final int imageOffsetY = -imagePaddingRect.top;

        // DECIMAL64 division keeps 16 significant digits; a zero-width or zero-height rect makes
        // divide throw ArithmeticException.
        final BigDecimal scaleX = new BigDecimal(imageSize.width()).divide(new BigDecimal(imagePaddingRect.width()), mathContext);
        final BigDecimal scaleY = new BigDecimal(imageSize.height()).divide(new BigDecimal(imagePaddingRect.height()), mathContext);
        // The smaller ratio is applied to both axes so the painting keeps its aspect ratio.
        final BigDecimal minScale = scaleX.min(scaleY);

        matrix.reset();
        matrix.postTranslate(imageOffsetX, imageOffsetY);
        matrix.postScale(minScale.floatValue(), minScale.floatValue());
        canvas.save();
        canvas.concat(matrix);
        PaintingDrawer drawer = new PaintingDrawer(painting);
        drawer.draw(canvas, false, minScale.floatValue());
        canvas.restore();
    }

    @Override
    public void onStateChanged(StateObservable stateObservable, int action) {
        switch (action) {
            // Only action 5 is handled; it syncs the enabled flag, and with it touch recording, to
            // the settings' edit mode.
            case 5:
                setEnabledState(settings.isInEditMode());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (settings != null) {
            settings.removeListener(this);
        }
    }
}
