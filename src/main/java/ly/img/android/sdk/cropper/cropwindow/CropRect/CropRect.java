/*
 * Holds a crop as edges relative to the image, plus the image's aspect ratio. Until set, the crop
 * is the whole image, from 0,0 to 1,1. Only the four edges are parcelled, so a restored crop has
 * an aspect of ONE until setViewRects runs again.
 */
package ly.img.android.sdk.cropper.cropwindow.CropRect;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import ly.img.android.sdk.models.chunk.RelativeRect;

/**
 * The crop as a rect relative to the image: the whole image until set.
 */
public class CropRect implements Parcelable {
    /**
     * The read order, left, top, right then bottom, must match writeToParcel. The aspect is
     * rebuilt as ONE because it isn't written.
     */
    public static final Creator<CropRect> CREATOR = new Creator<CropRect>() {
        public CropRect createFromParcel(Parcel source) {
            CropRect cropRect = new CropRect();
            cropRect.relativeRect = new RelativeRect((BigDecimal) source.readSerializable(),
                    (BigDecimal) source.readSerializable(), (BigDecimal) source.readSerializable(),
                    (BigDecimal) source.readSerializable(), RelativeRect.ONE);
            return cropRect;
        }

        public CropRect[] newArray(int size) {
            return new CropRect[size];
        }
    };

    /**
     * The default covers the whole image, with an aspect of ONE.
     */
    private RelativeRect relativeRect = new RelativeRect(RelativeRect.ZERO, RelativeRect.ZERO,
            RelativeRect.ONE, RelativeRect.ONE, RelativeRect.ONE);

    /**
     * Takes the image rect that the crop is shown on (inside the view rect) as the base of the
     * relative rect's aspect ratio.
     */
    public void setViewRects(Rect viewRect, Rect imageRect) {
        // The edges are kept and only the aspect changes, as width over height. For example, a
        // 1200 by 800 image rect gives 1.5. A zero height makes BigDecimal.divide throw
        // ArithmeticException.
        relativeRect = new RelativeRect(relativeRect.getLeft(), relativeRect.getTop(),
                relativeRect.getRight(), relativeRect.getBottom(),
                new BigDecimal(imageRect.width()).divide(new BigDecimal(imageRect.height()),
                        RelativeRect.DECIMAL_CONTEXT));
    }

    /** A copy of the relative crop rect. */
    public RelativeRect getRelativeRect() {
        return new RelativeRect(relativeRect);
    }

    public void setRelativeRect(RelativeRect relativeRect) {
        this.relativeRect = new RelativeRect(relativeRect);
    }

    @Override
    public boolean equals(Object o) {
        // Two crops are equal when their relative rects are equal.
        return o instanceof CropRect && relativeRect.equals(((CropRect) o).relativeRect);
    }

    @Override
    public int hashCode() {
        return relativeRect.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the edges as Serializable BigDecimals, in the order that CREATOR reads them.
        dest.writeSerializable(relativeRect.getLeft());
        dest.writeSerializable(relativeRect.getTop());
        dest.writeSerializable(relativeRect.getRight());
        dest.writeSerializable(relativeRect.getBottom());
    }
}
