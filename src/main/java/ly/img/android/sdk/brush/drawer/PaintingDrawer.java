package ly.img.android.sdk.brush.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import ly.img.android.sdk.brush.models.Painting;

/**
 * Draws each chunk of a painting as a stroke in its brush.
 */
public class PaintingDrawer {
    private final Painting painting;

    public PaintingDrawer(Painting painting) {
        this.painting = painting;
    }

    /**
     * @param antiAlias whether the stroke edges are smoothed
     * @param scale     the canvas' scale, so that no stroke gets thinner than one pixel of it
     */
    public void draw(Canvas canvas, boolean antiAlias, float scale) {
        // One Paint serves every chunk; only colour and width change per chunk.
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Painting.PaintChunk chunk : painting.getPaintChunks()) {
            if (chunk.points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            float[] first = chunk.points.get(0);
            path.moveTo(first[0], first[1]);
            // Starts again at the first point, so a one-point chunk becomes a zero-length line
            // that the round cap draws as a dot.
            for (float[] point : chunk.points) {
                path.lineTo(point[0], point[1]);
            }
            paint.setColor(chunk.brush.getColor());
            // Example: at scale 0.25, a brush of size 0.5 is drawn 4 wide, which is one pixel of
            // the canvas.
            paint.setStrokeWidth(Math.max(chunk.brush.getSize(), 1f / scale));
            canvas.drawPath(path, paint);
        }
    }
}
