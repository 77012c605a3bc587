/*
 * Stores a rectangle as exact decimal fractions of a reference area, so it can be turned into
 * pixel Rect or RectF values for any reference. setReference and the toRelative helpers turn
 * absolute coordinates into fractions. toRect and toRectF map them back with the reference passed
 * to that call, and that reference also replaces the stored one. Arithmetic uses BigDecimal in the
 * DECIMAL32 context, and comparisons go through the nested Is helper, which uses compareTo and so
 * ignores scale.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Rect;
import android.graphics.RectF;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class RelativeRect {
    /**
     * DECIMAL32 gives seven significant digits with half-even rounding. Every divide needs this
     * context, because a quotient such as 1/3 has no exact decimal form and would otherwise throw.
     */
    public final static MathContext DECIMAL_CONTEXT = MathContext.DECIMAL32;
    public static final BigDecimal ZERO = new BigDecimal("0");
    public static final BigDecimal HALF = new BigDecimal("0.5");
    public static final BigDecimal ONE = new BigDecimal("1");
    public static final BigDecimal TWO = new BigDecimal("2");
    /**
     * Each edge is a fraction of the reference: 0 at its left or top, 1 at its right or bottom.
     * The origin and base fields map fractions back to pixels.
     */
    protected BigDecimal left = ZERO;
    protected BigDecimal top = ZERO;
    protected BigDecimal right = ZERO;
    protected BigDecimal bottom = ZERO;
    protected BigDecimal originX = ZERO;
    protected BigDecimal originY = ZERO;
    protected BigDecimal baseWidth = ONE;
    protected BigDecimal baseHeight = ONE;
    protected BigDecimal aspectRatio = ONE;


    public RelativeRect() {

    }

    /**
     * The reference must be applied before the conversions, because they read originX, originY,
     * baseWidth and baseHeight.
     */
    public RelativeRect(Rect reference, float x, float y, float width, float height) {
        setReference(reference);
        this.left = toRelativeX(x);
        this.top = toRelativeY(y);
        this.right = toRelativeX(width);
        this.bottom = toRelativeY(height);
    }


    /**
     * The fractions are stored as given, and origin and base stay at 0 and 1, so until a reference
     * is supplied each fraction converts back to itself.
     */
    public RelativeRect(BigDecimal left, BigDecimal top, BigDecimal right, BigDecimal bottom,
                        BigDecimal baseAspectRatio) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.aspectRatio = baseAspectRatio;
    }

    /**
     * Copies the edges and the aspect ratio but not the origin or base, which keep their defaults;
     * a null source gives an all-zero rect.
     */
    public RelativeRect(RelativeRect rect) {
        if (rect == null) {
            right = top = left = bottom = ZERO;
            return;
        }
        this.top = rect.top;
        this.left = rect.left;
        this.right = rect.right;
        this.bottom = rect.bottom;
        this.aspectRatio = rect.aspectRatio;
    }


    /**
     * A null reference, or one without a positive width and height, is ignored and the previous
     * origin and base stay in place, so an empty Rect never causes a division by zero.
     */
    protected void setReference(Rect reference) {
        if (reference == null || reference.width() <= 0 || reference.height() <= 0) {
            return;
        }

        this.originX = new BigDecimal(reference.left);
        this.originY = new BigDecimal(reference.top);
        this.baseWidth = reference.width() == 0 ? ONE : new BigDecimal(reference.width());
        this.baseHeight = (reference.height() == 0) ? ONE : new BigDecimal(reference.height());
        this.aspectRatio = new BigDecimal(reference.width()).divide(new BigDecimal(reference.height()),
                DECIMAL_CONTEXT);

    }

    public BigDecimal getTop() {
        return top;
    }

    public BigDecimal getLeft() {
        return left;
    }

    public BigDecimal getRight() {
        return right;
    }

    public BigDecimal getBottom() {
        return bottom;
    }


    /**
     * Subtracts the origin, then divides by the base size: with origin 10 and width 200, x 110
     * becomes (110 - 10) / 200 = 0.5.
     */
    private BigDecimal toRelativeX(float size) {
        return new BigDecimal(size).subtract(originX).divide(baseWidth, DECIMAL_CONTEXT);
    }

    private BigDecimal toRelativeY(float size) {
        return new BigDecimal(size).subtract(originY).divide(baseHeight, DECIMAL_CONTEXT);
    }


    /**
     * Inverse of toRelativeX: 0.5 with width 200 and origin 10 gives 110.
     */
    private float toAbsoluteX(BigDecimal relative) {
        return relative
                .multiply(baseWidth, DECIMAL_CONTEXT)
                .add(originX)
                .floatValue();
    }

    private float toAbsoluteY(BigDecimal relative) {
        return relative
                .multiply(baseHeight, DECIMAL_CONTEXT)
                .add(originY)
                .floatValue();
    }

    /**
     * Re-expresses this rect in the space of reference, where the reference's left and top become
     * 0 and its right and bottom become 1. Example: left 0.3 against a reference with left 0.2 and
     * width 0.4 gives (0.3 - 0.2) / 0.4 = 0.25. A reference with zero width or height yields an
     * all-zero rect instead of dividing by zero.
     */
    public RelativeRect relativeTo(RelativeRect reference) {
        BigDecimal referenceWidth = reference.getWidth();
        BigDecimal referenceLeft = reference.left;
        BigDecimal referenceHeight = reference.getHeight();
        BigDecimal referenceTop = reference.top;
        if (Is.of(referenceWidth).isEqualTo(ZERO) || Is.of(referenceHeight).isEqualTo(ZERO)) {
            return new RelativeRect(ZERO, ZERO, ZERO, ZERO, ONE);
        }

        return new RelativeRect(
                left.subtract(referenceLeft).divide(referenceWidth, DECIMAL_CONTEXT),
                top.subtract(referenceTop).divide(referenceHeight, DECIMAL_CONTEXT),
                right.subtract(referenceLeft).divide(referenceWidth, DECIMAL_CONTEXT),
                bottom.subtract(referenceTop).divide(referenceHeight, DECIMAL_CONTEXT),
                aspectRatio.divide(
                        reference.getWidth().divide(reference.getHeight(), DECIMAL_CONTEXT), DECIMAL_CONTEXT
                )
        );
    }

    /**
     * Uses only the four edges, matching equals; origin, base and aspect ratio play no part.
     */
    @Override
    public int hashCode() {
        int result = left.hashCode();
        result = 31 * result + top.hashCode();
        result = 31 * result + right.hashCode();
        result = 31 * result + bottom.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelativeRect that = (RelativeRect) o;

        // BigDecimal.equals also compares scale, so 0.5 and 0.50 differ here even though
        // Is.isEqualTo treats them as equal.
        if (!left.equals(that.left)) return false;
        if (!top.equals(that.top)) return false;
        if (!right.equals(that.right)) return false;
        return bottom.equals(that.bottom);

    }

    @Override
    public String toString() {
        return "RelativeRect(" + left + ", " + top + ", " + right + ", " + bottom +
                ')';
    }


    public final BigDecimal getWidth() {
        return right.subtract(left);
    }

    public final BigDecimal getHeight() {
        return bottom.subtract(top);
    }

    public final BigDecimal getCenterX() {
        return left.add(right).multiply(HALF, DECIMAL_CONTEXT);
    }


    public final BigDecimal getCenterY() {
        return top.add(bottom).multiply(HALF, DECIMAL_CONTEXT);
    }

    /**
     * Moves the rect so its left and top take the given values while width and height stay the
     * same. Example: left 0.1 and right 0.4 moved to left 0.3 gives right 0.6. Right and bottom
     * are updated first because they need the old left and top.
     */
    public void translate(BigDecimal left, BigDecimal top) {
        right = right.add(left.subtract(this.left));
        bottom = bottom.add(top.subtract(this.top));
        this.left = left;
        this.top = top;
    }

    /**
     * Sets this rect's reference as a side effect, so later conversions use it too. Left and top
     * are floored, right and bottom ceiled, so the rect covers every pixel it touches.
     */
    public Rect toRect(Rect reference) {
        setReference(reference);
        // Each edge is the fraction times the base plus the origin, then rounded: on a reference
        // 100 wide at origin 0, left 0.25 gives 25, and right 0.333 gives 33.3, which rounds up to
        // 34.
        return new Rect(
                (int) left
                        .multiply(baseWidth, DECIMAL_CONTEXT)
                        .add(originX)
                        .setScale(0, RoundingMode.FLOOR)
                        .floatValue(),
                (int) top
                        .multiply(baseHeight, DECIMAL_CONTEXT)
                        .add(originY)
                        .setScale(0, RoundingMode.FLOOR)
                        .floatValue(),
                (int) right
                        .multiply(baseWidth, DECIMAL_CONTEXT)
                        .add(originX)
                        .setScale(0, RoundingMode.CEILING)
                        .floatValue(),
                (int) bottom
                        .multiply(baseHeight, DECIMAL_CONTEXT)
                        .add(originY)
                        .setScale(0, RoundingMode.CEILING)
                        .floatValue()
        );
    }

    public RectF toRectF(Rect reference) {
        setReference(reference);
        return new RectF(
                toAbsoluteX(left),
                toAbsoluteY(top),
                toAbsoluteX(right),
                toAbsoluteY(bottom)
        );

    }

    /**
     * Each rebuilt edge equals the old edge, so every edge ends up multiplied by factor: left 0.2
     * with factor 2 becomes 0.4.
     */
    public void scale(BigDecimal factor) {
        BigDecimal cx = getCenterX();
        BigDecimal cy = getCenterY();
        BigDecimal width = getWidth().multiply(HALF, DECIMAL_CONTEXT);
        BigDecimal height = getHeight().multiply(HALF, DECIMAL_CONTEXT);

        left = cx.subtract(width).multiply(factor, DECIMAL_CONTEXT);
        top = cy.subtract(height).multiply(factor, DECIMAL_CONTEXT);
        right = cx.add(width).multiply(factor, DECIMAL_CONTEXT);
        bottom = cy.add(height).multiply(factor, DECIMAL_CONTEXT);
    }

    /**
     * Fits a child size inside an ofWidth by ofHeight box, keeping its aspect ratio, centres it on
     * the axis with space left over, and returns its edges as fractions of the box. Any zero size
     * returns the whole box. Example: a 100x50 child in a 200x200 box gives ratios 2 and 4, so the
     * size is 200x100 at y 50, which gives edges (0, 0.25, 1, 0.75) and aspect ratio 1.
     */
    public static RelativeRect of(float childWidth, float childHeight,
                                  float ofWidth, float ofHeight) {
        if (childWidth == 0F || childHeight == 0F || ofWidth == 0F || ofHeight == 0F) {
            return new RelativeRect(ZERO, ZERO, ONE, ONE, ONE);
        }

        BigDecimal childBigWidth = new BigDecimal(childWidth);
        BigDecimal childBigHeight = new BigDecimal(childHeight);

        BigDecimal ofBigWidth = new BigDecimal(ofWidth);
        BigDecimal ofBigHeight = new BigDecimal(ofHeight);

        BigDecimal widthRatio = ofBigWidth.divide(childBigWidth, DECIMAL_CONTEXT);
        BigDecimal heightRatio = ofBigHeight.divide(childBigHeight, DECIMAL_CONTEXT);
        BigDecimal destWidth;
        BigDecimal destHeight;
        if (Is.of(childBigWidth).isNotEqualTo(ZERO) || Is.of(childBigHeight).isNotEqualTo(ZERO)) {
            // The smaller ratio is the scale used, so the child touches the box on that side and
            // stays inside it on the other.
            if (Is.of(widthRatio).isAtMost(heightRatio)) {
                destWidth = ofBigWidth;
                destHeight = childBigHeight.multiply(ofBigWidth, DECIMAL_CONTEXT)
                        .divide(childBigWidth, DECIMAL_CONTEXT);
            } else {
                destHeight = ofBigHeight;
                destWidth = childBigWidth.multiply(ofBigHeight, DECIMAL_CONTEXT)
                        .divide(childBigHeight, DECIMAL_CONTEXT);
            }
        } else {
            destHeight = childBigHeight;
            destWidth = childBigWidth;
        }

        BigDecimal destX;
        BigDecimal destY;
        // The side that matches the box gets offset zero; the other side is offset by half the
        // space left over.
        if (Is.of(destWidth).isEqualTo(ofBigWidth)) {
            destX = ZERO;
            destY = ofBigHeight.subtract(destHeight).multiply(HALF, DECIMAL_CONTEXT);
        } else if (Is.of(destHeight).isEqualTo(ofBigHeight)) {
            destX = ofBigWidth.subtract(destWidth).multiply(HALF, DECIMAL_CONTEXT);
            destY = ZERO;
        } else {
            destX = ofBigWidth.subtract(destWidth).multiply(HALF, DECIMAL_CONTEXT);
            destY = ofBigHeight.subtract(destHeight).multiply(HALF, DECIMAL_CONTEXT);
        }

        return new RelativeRect(
                destX.divide(ofBigWidth, DECIMAL_CONTEXT),
                destY.divide(ofBigHeight, DECIMAL_CONTEXT),
                destX.add(destWidth).divide(ofBigWidth, DECIMAL_CONTEXT),
                destY.add(destHeight).divide(ofBigHeight, DECIMAL_CONTEXT),
                ofBigWidth.divide(ofBigHeight, DECIMAL_CONTEXT)
        );
    }

    /**
     * Compares BigDecimal values through compareTo, min and max, so values that differ only in
     * scale, such as 2 and 2.0, count as equal.
     */
    public static class Is {
        BigDecimal value;

        private Is(BigDecimal value) {
            this.value = value;
        }

        public static Is of(BigDecimal value) {
            return new Is(value);
        }

        /**
         * True only when value is strictly larger: the max must equal value and must differ from
         * than.
         */
        public boolean isGreaterThan(BigDecimal than) {
            BigDecimal bestThan = value.max(than);
            return bestThan.compareTo(value) == 0 && bestThan.compareTo(than) != 0;
        }

        public boolean isEqualTo(BigDecimal than) {
            return value.compareTo(than) == 0;
        }

        public boolean isNotEqualTo(BigDecimal than) {
            return value.compareTo(than) != 0;
        }

        public boolean isAtMost(BigDecimal than) {
            BigDecimal least = value.min(than);
            return least.compareTo(value) == 0;
        }

        @Override
        @Deprecated
        public boolean equals(Object o) {
            return isEqualTo((BigDecimal) o);
        }
    }


}
