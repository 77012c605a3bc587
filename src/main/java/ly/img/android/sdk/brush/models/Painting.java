/*
 * Records brush strokes: startPaintChunk opens a chunk in one brush, addPoint appends to it, and
 * endPaintChunk closes it. Points that arrive while no chunk is open are dropped. All access to
 * the chunk list is synchronized on the instance, and readers get copies rather than the live
 * list.
 */
package ly.img.android.sdk.brush.models;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.sdk.utils.CallSet;

/**
 * The strokes painted on a layer, each a chunk of points in one brush. Listeners hear of every
 * point added.
 */
public class Painting {
    /**
     * Guarded by this; a chunk is added when it starts, before it has any points.
     */
    private final List<PaintChunk> chunks = new ArrayList<PaintChunk>();
    private final CallSet<Listener> listeners = new CallSet<Listener>();
    /**
     * Null between endPaintChunk and the next startPaintChunk.
     */
    private PaintChunk currentChunk;

    public synchronized void startPaintChunk(Brush brush) {
        currentChunk = new PaintChunk(brush);
        chunks.add(currentChunk);
    }

    public void addPoint(float x, float y) {
        synchronized (this) {
            if (currentChunk == null) {
                // A dropped point notifies no listener.
                return;
            }
            currentChunk.points.add(new float[]{x, y});
        }
        // Listeners run after the lock is released, and each accepted point notifies each listener
        // once.
        for (Listener listener : listeners) {
            listener.onPaintingChanged(this);
        }
    }

    public synchronized void endPaintChunk() {
        currentChunk = null;
    }

    /** A copy of the chunks, in the order they were painted. */
    public synchronized List<PaintChunk> getPaintChunks() {
        // The lists are new, but the point arrays and the brushes are shared with the live chunks.
        List<PaintChunk> copy = new ArrayList<PaintChunk>();
        for (PaintChunk chunk : chunks) {
            copy.add(new PaintChunk(chunk));
        }
        return copy;
    }

    public void addListener(Listener listener) {
        listeners.addCallback(listener);
    }

    public interface Listener {
        void onPaintingChanged(Painting painting);
    }

    public static class PaintChunk {
        public final Brush brush;
        public final List<float[]> points;

        PaintChunk(Brush brush) {
            this.brush = brush;
            points = new ArrayList<float[]>();
        }

        /**
         * Copies the list of points, so points added later don't appear in this copy.
         */
        PaintChunk(PaintChunk chunk) {
            brush = chunk.brush;
            points = new ArrayList<float[]>(chunk.points);
        }
    }
}
