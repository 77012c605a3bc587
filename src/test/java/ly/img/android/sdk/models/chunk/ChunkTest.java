/*
 * Unit checks of the chunk geometry helpers and result holders. RectI.fitInside and
 * RelativeRect.of centre a source aspect inside a target, RelativeRect maps between frames and
 * onto pixel rects, Request.copy shares its rect, RequestResult.copy makes a new bitmap and
 * OperationResultHolder keeps the last size. rect builds a RelativeRect from decimal strings with
 * RelativeRect.ONE as the last argument. assertEdges compares with compareTo, so 0.5 and 0.50
 * count as equal although BigDecimal.equals would reject them.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import ly.img.android.sdk.models.OperationResultHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChunkTest {

    private static RelativeRect rect(String l, String t, String r, String b) {
        return new RelativeRect(new BigDecimal(l), new BigDecimal(t), new BigDecimal(r), new BigDecimal(b), RelativeRect.ONE);
    }

    private static void assertEdges(RelativeRect rect, String... edges) {
        BigDecimal[] actual = {rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom()};
        for (int i = 0; i < 4; i++) {
            assertEquals(rect.toString(), 0, actual[i].compareTo(new BigDecimal(edges[i])));
        }
    }

    @Test
    public void fitting() {
        // A 2:1 source fitted into 100x100 becomes 100x50 centred, top 25 and bottom 75; a 1:2
        // source becomes 50x100 with left 25; equal sizes fill the target.
        assertEquals(new RectF(0, 25, 100, 75), new RectF(RectI.fitInside(200, 100, 100, 100)));
        assertEquals(new Rect(25, 0, 75, 100), RectI.fitInside(100, 200, 100, 100).getRounded());
        assertEquals(new RectF(0, 0, 40, 30), new RectF(RectI.fitInside(40, 30, 40, 30)));
        assertEdges(RelativeRect.of(200, 100, 100, 100), "0", "0.25", "1", "0.75");
        assertEdges(RelativeRect.of(100, 200, 100, 100), "0.25", "0", "0.75", "1");
        // A source of zero width still yields the full rect 0, 0, 1, 1.
        assertEdges(RelativeRect.of(0, 100, 100, 100), "0", "0", "1", "1");
    }

    @Test
    public void relativeToAndToRect() {
        // Edges are divided into the reference frame: (0.25 - 0) / 0.5 = 0.5 and 0.75 / 0.5 = 1.5.
        // A reference of zero width gives all zeros.
        assertEdges(rect("0.25", "0.25", "0.75", "0.75").relativeTo(rect("0", "0", "0.5", "0.5")), "0.5", "0.5", "1.5", "1.5");
        assertEdges(rect("0.25", "0.25", "0.75", "0.75").relativeTo(rect("0.5", "0", "0.5", "1")), "0", "0", "0", "0");
        // On a 200x100 rect at x 100: 100 + 0.1013 x 200 = 120.26 gives 120 and 100 + 0.513 x 200
        // = 202.6 gives 203; top 20 and bottom 70.
        assertEquals(new Rect(120, 20, 203, 70), rect("0.1013", "0.2", "0.513", "0.7").toRect(new Rect(100, 0, 300, 100)));
        assertEquals(new RectF(150, 25, 250, 75), rect("0.25", "0.25", "0.75", "0.75").toRectF(new Rect(100, 0, 300, 100)));
        RelativeRect moved = rect("0.1", "0.2", "0.5", "0.6");
        // translate moves the top-left to (0.3, 0.3) and keeps the 0.4 x 0.4 size, so right and
        // bottom become 0.7.
        moved.translate(new BigDecimal("0.3"), new BigDecimal("0.3"));
        assertEdges(moved, "0.3", "0.3", "0.7", "0.7");
    }

    @Test
    public void requestCopySharesItsRectAndKeepsItsScale() {
        Request request = new Request(false);
        request.setRect(new Rect(0, 0, 10, 10));
        request.setScale(0.5f);
        request.setCancelled(true);
        // The copy keeps scale 0.5, and setScale multiplies: 0.5 x 0.5 = 0.25. The cancelled flag
        // carries over and the copy is not visible.
        Request copy = (Request) request.copy();
        assertEquals(0.5f, copy.getScale(), 0);
        copy.setScale(0.5f);
        assertEquals(0.25f, copy.getScale(), 0);
        assertTrue(copy.isCancelled());
        assertFalse(copy.isVisible());
        // Changing the copy's rect changes the original's, rounded outward: 0.5 becomes 0 and 10.2
        // becomes 11.
        copy.applyRectF(new RectF(0.5f, 0.5f, 10.2f, 10.2f));
        assertEquals(new Rect(0, 0, 11, 11), request.getRect());
    }

    @Test
    public void requestResultCopyAndByteCount() {
        RequestResult result = new RequestResult();
        // An empty result counts 0 bytes; the 4x3 RGB_565 bitmap counts 12 pixels x 2 bytes = 24.
        assertEquals(0, result.getByteCount());
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.RGB_565);
        result.setBitmap(bitmap);
        assertSame(bitmap, result.getAnswer().getBitmap());
        // The copy is a new mutable ARGB_8888 bitmap, so the same 12 pixels count 4 bytes each, 48
        // in all.
        ChunkModelInterface.RequestResult copy = result.copy();
        Bitmap copied = copy.getAnswer().getBitmap();
        assertNotSame(bitmap, copied);
        assertEquals(Bitmap.Config.ARGB_8888, copied.getConfig());
        assertTrue(copied.isMutable());
        assertEquals(48, copy.getByteCount());
        assertEquals(24, result.getByteCount());
    }

    @Test
    public void theResultHolderKeepsTheLastSize() {
        OperationResultHolder holder = new OperationResultHolder();
        holder.setBitmap(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        // Clearing the bitmap drops hasBitmap but leaves the last width and height, 10 and 20.
        holder.setBitmap(null);
        assertFalse(holder.hasBitmap());
        assertEquals(10, holder.getWidth());
        assertEquals(20, holder.getHeight());
    }
}
