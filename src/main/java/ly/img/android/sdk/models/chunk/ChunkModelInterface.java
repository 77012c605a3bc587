package ly.img.android.sdk.models.chunk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Contracts for chunked rendering: a Request is written by the caller and read back through its
 * ResultRegion, which owns the RequestResult.
 */
public interface ChunkModelInterface {

    interface SourceRequestAnswer {
        /** Returns an reference of bitmap. Be aware, that the bitmap can change over time.
         * You should NOT Modify this Bitmap
         *
         * @return android bitmap
         */
        Bitmap getBitmap();

    }

    interface RequestResult {
        SourceRequestAnswer getAnswer();

        /**
         * Binds or updates this request result with given bitmap.
         * So changes of primary bitmap will apply to this request result.
         * SourceRequestAnswer#getBitmap as well.
         *
         * @param bitmap
         */
        void setBitmap(Bitmap bitmap);

        RequestResult copy();

        /**
         * Returns the approx. pixel byte size of this result.
         *
         * @return pixel byte size
         */
        int getByteCount();

    }

    /**
     * Read-only view of a request's region, scale and matrix; copy returns a writable Request.
     */
    interface ResultRegion {
        Rect getRect();
        RectF getRectF();
        float getScale();
        Matrix getMatrix();
        boolean isVisible();
        boolean isCancelled();
        Request copy();
        RequestResult getResult();
    }

    /**
     * Writable side of a request; getResultRegion gives the view that consumers read.
     */
    interface Request {


        /**
         * Sets the scale of this request
         *
         * @param scale
         */
        void setScale(float scale);

        void setMatrix(Matrix matrix);

        void setRect(Rect rect);

        void applyRectF(RectF rect);

        void setVisible(boolean visible);

        void setCancelled(boolean cancelled);


        ResultRegion getResultRegion();
    }
}
