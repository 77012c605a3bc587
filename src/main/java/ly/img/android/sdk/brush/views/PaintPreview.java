/*
 * A view that draws a painting through PaintingDrawer and redraws itself each time a point is
 * added to it.
 */
package ly.img.android.sdk.brush.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import ly.img.android.sdk.brush.drawer.PaintingDrawer;
import ly.img.android.sdk.brush.models.Painting;

/**
 * Shows a painting, and draws it again whenever it grows.
 */
public class PaintPreview extends View implements Painting.Listener {
    private final PaintingDrawer drawer;

    public PaintPreview(Context context, Painting painting) {
        super(context);
        drawer = new PaintingDrawer(painting);
        painting.addListener(this);
    }

    @Override
    public void onPaintingChanged(Painting painting) {
        // postInvalidate rather than invalidate, since addPoint can notify from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A scale of 1 sets a minimum stroke width of one pixel.
        drawer.draw(canvas, true, 1f);
    }
}
