/*
 * Pixel buffer for one request result, held either as a Bitmap or as a RenderScript Allocation.
 * When the dirty flag marks the allocation as holding newer pixels, getBitmap copies them into the
 * bitmap. If no bitmap exists yet, it first creates an ARGB_8888 bitmap the size of the
 * allocation.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;

import ly.img.android.ImgLySdk;

public class RequestResult implements ChunkModelInterface.RequestResult,
        ChunkModelInterface.SourceRequestAnswer {

    private final RenderScript renderScript;
    private Bitmap bitmap;
    private Allocation allocation;
    private boolean dirty;

    public RequestResult() {
        renderScript = ImgLySdk.getRenderScript();
        bitmap = null;
        allocation = null;
        dirty = false;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Setting a bitmap makes it the only source: the allocation is dropped and the flag
        // cleared, so getBitmap returns this bitmap unchanged.
        dirty = false;
        allocation = null;
        this.bitmap = bitmap;
    }

    @Override
    public ChunkModelInterface.SourceRequestAnswer getAnswer() {
        return this;
    }

    @Override
    public Bitmap getBitmap() {
        if (dirty) {
            if (bitmap == null) {
                Type t = allocation.getType();
                bitmap = Bitmap.createBitmap(t.getX(), t.getY(), Bitmap.Config.ARGB_8888);
            }
            // Syncs the script side first, so the copy sees the latest script writes.
            allocation.syncAll(Allocation.USAGE_SCRIPT);
            allocation.copyTo(bitmap);
        }

        return bitmap;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestResult that = (RequestResult) o;

        if (dirty != that.dirty) return false;
        if (bitmap != null ? !bitmap.equals(that.bitmap) : that.bitmap != null) return false;
        return allocation != null ? allocation.equals(that.allocation) : that.allocation == null;

    }

    @Override
    public int hashCode() {
        int result = bitmap != null ? bitmap.hashCode() : 0;
        result = 31 * result + (allocation != null ? allocation.hashCode() : 0);
        result = 31 * result + (dirty ? 1 : 0);
        return result;
    }

    @Override
    public ChunkModelInterface.RequestResult copy() {
        // Deep copy. A bitmap, if present, wins and is copied as a mutable ARGB_8888 bitmap.
        // Otherwise a new allocation of the same type receives the contents. The copy starts with
        // the flag cleared.
        RequestResult copy = new RequestResult();
        if (this.bitmap != null) {
            copy.bitmap = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else if (allocation != null) {
            copy.allocation = Allocation.createTyped(renderScript, allocation.getType());
            copy.allocation.copyFrom(allocation);
        }

        return copy;
    }

    @Override
    public int getByteCount() {
        // Reports the allocation size if there is one, otherwise the bitmap size, and 0 when
        // neither is set.
        return allocation != null ?
                allocation.getBytesSize() :
                (bitmap != null ? bitmap.getByteCount() : 0);
    }
}
