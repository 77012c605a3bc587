/*
 * One object serves as both the request and its result region: callers set the rect, matrix, scale
 * and flags, and getResultRegion returns this same instance for reading them back. The effective
 * scale is a fixed base scale times an adjustable scale, and the result buffer is created on first
 * use.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class Request implements ChunkModelInterface.Request, ChunkModelInterface.ResultRegion {

    private Rect rect = new Rect();
    private float scale = 1F;
    private boolean visible = true;
    private boolean cancelled = false;
    private Matrix matrix;
    private ChunkModelInterface.RequestResult result;
    /**
     * Fixed at construction. A copy takes the source's combined scale here, so the copy's getScale
     * matches the original until its own scale changes. Example: base 0.5 with scale 2 gives 1.
     */
    private final float baseScale;

    private Request(Request copyFrom) {
        baseScale = copyFrom.getScale();
        scale = 1F;
        matrix = new Matrix();
        visible = copyFrom.visible;
    }

    public Request(boolean visible) {
        baseScale = 1F;
        scale = 1F;
        matrix = new Matrix();
        this.visible = visible;
    }

    @Override
    public void setRect(Rect rect) {
        this.rect = rect;
    }

    @Override
    public void applyRectF(RectF rectF) {
        // Rounds outward into the existing Rect object instead of replacing it, so anything
        // holding that Rect sees the change, including copies that share it.
        rectF.roundOut(rect);
    }

    @Override
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }


    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public float getScale() {
        return scale * baseScale;
    }


    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public ChunkModelInterface.ResultRegion getResultRegion() {
        return this;
    }

    @Override
    public Rect getRect() {
        return rect;
    }

    @Override
    public RectF getRectF() {
        return new RectF(rect);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public ChunkModelInterface.RequestResult getResult() {
        // Created lazily, so copies and unused requests carry no buffer.
        if (result == null) {
            result = new RequestResult();
        }
        return result;
    }

    @Override
    public ChunkModelInterface.Request copy() {
        // The copy shares this Rect object but gets a fresh identity matrix and no result; the
        // cancelled and visible flags are carried over.
        ChunkModelInterface.Request clone = new Request(this);
        clone.setCancelled(cancelled);
        clone.setVisible(isVisible());
        clone.setRect(getRect());
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Request request = (Request) o;

        // The cancelled flag is not compared here or in hashCode, so requests that differ only in
        // cancellation are equal.
        if (Float.compare(request.baseScale, baseScale) != 0) return false;
        if (Float.compare(request.scale, scale) != 0) return false;
        if (visible != request.visible) return false;
        if (rect != null ? !rect.equals(request.rect) : request.rect != null) return false;
        if (matrix != null ? !matrix.equals(request.matrix) : request.matrix != null) return false;
        return result != null ? result.equals(request.result) : request.result == null;

    }

    @Override
    public int hashCode() {
        int result1 = (baseScale != +0.0f ? Float.floatToIntBits(baseScale) : 0);
        result1 = 31 * result1 + (rect != null ? rect.hashCode() : 0);
        result1 = 31 * result1 + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
        result1 = 31 * result1 + (matrix != null ? matrix.hashCode() : 0);
        result1 = 31 * result1 + (visible ? 1 : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        return result1;
    }
}
