/*
 * Runs MainActivity2 on a 400x300 photo and drives its views with synthetic touches from the
 * Gestures helpers. The tests check brush painting in edit mode, selection of the topmost layer
 * that takes a tap, crop pinch zoom clamping with commit on the last finger, and the mapping and
 * gesture diffs of ScaledMotionEventWrapper. Every test depends on setUp having waited for the
 * image rect.
 */
package ly.img.android.sdk.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.Wait;
import com.di.zoomhdcamera.activity.MainActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ly.img.android.sdk.models.chunk.RelativeRect;
import ly.img.android.sdk.models.state.BrushLayerSettings;
import ly.img.android.sdk.models.state.CropSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.utils.ScaledMotionEventWrapper;

import static com.di.zoomhdcamera.Gestures.SECOND_DOWN;
import static com.di.zoomhdcamera.Gestures.event;
import static com.di.zoomhdcamera.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The editor's views as MainActivity2 joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersTest {
    private MainActivity2 editor;

    @Before
    public void setUp() throws Exception {
        // The same cache file is overwritten before each test.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The photo's file URI goes in as the intent data, and setup() runs the activity through
        // its start lifecycle.
        editor = Robolectric.buildActivity(MainActivity2.class, new Intent().setData(Uri.fromFile(file))).setup().get();
        Wait.until(() -> editor.getStateHandler().getOrCreateState(EditorShowState.class).getImageRect() != null);
    }

    /**
     * Adds up the points of every paint chunk of the brush.
     */
    private int points(BrushLayerSettings brush) {
        int count = 0;
        for (ly.img.android.sdk.brush.models.Painting.PaintChunk chunk : brush.getPainting().getPaintChunks()) {
            count += chunk.points.size();
        }
        return count;
    }

    /**
     * The brush button toggles edit mode. Five events, one drag interrupted by a second pointer,
     * leave a single chunk of three points, the second being the first move's (50, 60). A drag
     * made after edit mode is left adds no points.
     */
    @Test
    public void aDragPaintsInEditModeAndASecondPointerDoesNot() {
        View layers = editor.findViewById(R.id.editorLayers);
        editor.findViewById(R.id.btnBrush).performClick();
        BrushLayerSettings brush = editor.getStateHandler().getOrCreateState(BrushLayerSettings.class);
        assertTrue(brush.isInEditMode());

        touch(layers, MotionEvent.ACTION_DOWN, 10, 10);
        touch(layers, MotionEvent.ACTION_MOVE, 50, 60);
        // SECOND_DOWN adds a second pointer at (90, 90) while the first stays at (50, 60).
        touch(layers, SECOND_DOWN, 50, 60, 90, 90);
        touch(layers, MotionEvent.ACTION_MOVE, 60, 60, 100, 90);
        touch(layers, MotionEvent.ACTION_UP, 60, 60);
        assertEquals(1, brush.getPainting().getPaintChunks().size());
        assertEquals(3, points(brush));
        float[] second = brush.getPainting().getPaintChunks().get(0).points.get(1);
        assertEquals(50, second[0], 0);
        assertEquals(60, second[1], 0);

        editor.findViewById(R.id.btnBrush).performClick();
        assertFalse(brush.isInEditMode());
        touch(layers, MotionEvent.ACTION_DOWN, 10, 10);
        touch(layers, MotionEvent.ACTION_UP, 40, 40);
        assertEquals(3, points(brush));
    }

    /** A layer that takes touches inside its area. */
    static class TestLayer extends View implements LayerListSettings.Layer {
        final Rect area;

        TestLayer(Context context, Rect area) {
            super(context);
            this.area = area;
        }

        public void setScale(float scale) {
        }

        public void onScaleChanged(float scale) {
        }

        public void handleMotionEvent(ScaledMotionEventWrapper motionEventWrapper) {
        }

        public void setImageRect(Rect imageRect) {
        }

        public int getAllocatedByteCount() {
            return 0;
        }

        public long getRequestedByteCount() {
            return 0;
        }

        public View getLayerView(Context context) {
            return this;
        }

        public boolean consumesMotionEvent(ScaledMotionEventWrapper event) {
            return area.contains((int) event.getX(0), (int) event.getY(0));
        }

        public void onDrawLayer(Canvas canvas) {
        }

        public void drawPaintingPreview(Canvas canvas, Rect imageSize, Rect targetSize) {
        }
    }

    /**
     * Layer settings for tests, with an empty event enum and no tool class.
     */
    public static class TestLayerSettings extends LayerListSettings.LayerSettings<TestLayerSettings.Event> {
        final Rect area;
        TestLayer layer;

        TestLayerSettings(Rect area) {
            super(Event.class);
            this.area = area;
        }

        public LayerListSettings.Layer getLayer(Context context) {
            // Created on the first call and reused afterwards, so each settings object keeps one
            // layer view.
            if (layer == null) {
                layer = new TestLayer(context, area);
            }
            return layer;
        }

        public Class<? extends AbstractEditorTool> getLayerToolClass() {
            return null;
        }

        public enum Event {
        }
    }

    /**
     * Layers are added in order, so above sits over below. (75, 75) lies in both areas and selects
     * above, the topmost. (20, 20) lies only in below. (300, 20) lies in neither and clears the
     * selection.
     */
    @Test
    public void aTapSelectsTheTopmostLayerThatTakesItOrClearsTheSelection() {
        LayerContainerView layers = editor.findViewById(R.id.editorLayers);
        // Taps only select once interaction is enabled on the container.
        layers.setInteractionEnabled(true);
        LayerListSettings list = editor.getStateHandler().getOrCreateState(LayerListSettings.class);
        TestLayerSettings below = new TestLayerSettings(new Rect(0, 0, 100, 100));
        TestLayerSettings above = new TestLayerSettings(new Rect(50, 50, 150, 150));
        list.addLayer(below);
        list.addLayer(above);
        // The container holds one view for each added layer and nothing else.
        assertEquals(2, layers.getLayers().size());

        touch(layers, MotionEvent.ACTION_DOWN, 75, 75);
        touch(layers, MotionEvent.ACTION_UP, 75, 75);
        assertSame(above, list.getSelected());
        touch(layers, MotionEvent.ACTION_DOWN, 20, 20);
        touch(layers, MotionEvent.ACTION_UP, 20, 20);
        assertSame(below, list.getSelected());
        touch(layers, MotionEvent.ACTION_DOWN, 300, 20);
        touch(layers, MotionEvent.ACTION_UP, 300, 20);
        assertNull(list.getSelected());
    }

    /**
     * Two fingers 10 apart spreading to 20 double the zoom and halve the crop width, uncommitted
     * until one finger lifts. A second pinch from 10 to 1000 apart would shrink by 100, but the
     * width stops at 0.1 of the image. Dragging both fingers far left then pans, and the committed
     * rect stays within 0 to 1.
     */
    @Test
    public void aPinchZoomsTheCropWithinItsBoundsAndOneFingerCommitsIt() {
        View frameView = editor.findViewById(R.id.editorFrame);
        CropSettings crop = editor.getStateHandler().getOrCreateState(CropSettings.class);
        Rect image = editor.getStateHandler().getOrCreateState(EditorShowState.class).getImageRect();
        // All pointers share the centre row, so only horizontal distances change.
        float cy = image.centerY();
        touch(frameView, MotionEvent.ACTION_DOWN, 100, cy);
        touch(frameView, SECOND_DOWN, 100, cy, 110, cy);
        touch(frameView, MotionEvent.ACTION_MOVE, 100, cy, 120, cy);
        RectF zoomed = crop.getScaledCropRect();
        assertEquals(image.width() * 0.5f, zoomed.width(), 1);
        assertEquals(RelativeRect.ONE, crop.getCropRelativeRect().getRight());
        touch(frameView, MotionEvent.ACTION_UP, 100, cy);
        assertEquals(zoomed, crop.getScaledCropRect());
        assertEquals(0.5, crop.getCropRelativeRect().getWidth().doubleValue(), 0.01);

        touch(frameView, MotionEvent.ACTION_DOWN, 100, cy);
        touch(frameView, SECOND_DOWN, 100, cy, 110, cy);
        touch(frameView, MotionEvent.ACTION_MOVE, 100, cy, 1100, cy);
        assertEquals(image.width() * 0.1f, crop.getScaledCropRect().width(), 1);
        touch(frameView, MotionEvent.ACTION_MOVE, -5000, cy, -4000, cy);
        touch(frameView, MotionEvent.ACTION_UP, -5000, cy);
        RelativeRect committed = crop.getCropRelativeRect();
        assertEquals(0.1, committed.getWidth().doubleValue(), 0.01);
        assertTrue(committed.getLeft().signum() >= 0 && committed.getRight().compareTo(RelativeRect.ONE) <= 0);
    }

    /**
     * With scale 2 and offsets 10 and 5, (40, 30) maps to 40/2 - 10 = 10 and 30/2 - 5 = 10. Both
     * downs are checkpoints and the move is not. From pointers (40, 30) and (80, 30) to (40, 50)
     * and (120, 50), the centre moves 20 and 20 raw, 10 and 10 scaled, and the spread grows from
     * 40 to 80, a scale diff of 2.
     */
    @Test
    public void theWrapperMapsThroughScaleAndTranslationAndDiffsSinceTheCheckpoint() {
        ScaledMotionEventWrapper down = new ScaledMotionEventWrapper(event(MotionEvent.ACTION_DOWN, 40, 30), 2, 10, 5);
        assertEquals(10, down.getX(0), 0);
        assertEquals(10, down.getY(0), 0);
        assertTrue(down.isNewGesture() && down.isCheckpoint());
        ScaledMotionEventWrapper second = new ScaledMotionEventWrapper(event(SECOND_DOWN, 40, 30, 80, 30), 2, 10, 5);
        assertTrue(second.isCheckpoint());
        ScaledMotionEventWrapper move = new ScaledMotionEventWrapper(event(MotionEvent.ACTION_MOVE, 40, 50, 120, 50), 2, 10, 5);
        assertFalse(move.isCheckpoint());
        ScaledMotionEventWrapper.TransformDiff diff = move.getTransformDiff();
        assertEquals(10, diff.xDiff, 1e-4);
        assertEquals(10, diff.yDiff, 1e-4);
        assertEquals(2, diff.scaleDiff, 1e-4);

        // This down wrapper is kept only for its effect on the next one: gesture start carries
        // across instances. An up about 4 pixels away counts as a tap, and one 40 pixels away does
        // not.
        new ScaledMotionEventWrapper(event(MotionEvent.ACTION_DOWN, 40, 30), 1, 0, 0);
        assertTrue(new ScaledMotionEventWrapper(event(MotionEvent.ACTION_UP, 43, 33), 1, 0, 0).isTap());
        new ScaledMotionEventWrapper(event(MotionEvent.ACTION_DOWN, 40, 30), 1, 0, 0);
        assertFalse(new ScaledMotionEventWrapper(event(MotionEvent.ACTION_UP, 80, 30), 1, 0, 0).isTap());
    }
}
