/*
 * Checks the editor's state classes through a StateHandler under Robolectric's native graphics.
 * The checks cover reading a photo, fitting its image rect, picking the crop aspect and tool,
 * clamping and committing a crop zoom, keeping a frame, the output path and save policy, the tool
 * stack, the filter intensity and the focus size. Photo tests write a real JPEG with an EXIF
 * orientation, feed its path through the states in the editor's order, and wait for the image
 * rect, because loading finishes after the call returns.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Looper;

import com.di.zoomhdcamera.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.sdk.models.chunk.RelativeRect;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.config.CropAspectConfig;
import ly.img.android.sdk.models.config.FrameConfig;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.tools.CropEditorTool;
import ly.img.android.sdk.tools.EditorToolMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Compresses a blank ARGB_8888 bitmap of the given size to a JPEG at quality 90 in the app
     * cache dir, then rewrites the file's EXIF orientation tag. The tag is set after compression
     * because the compressed bitmap carries none. The value is the raw EXIF number, for example 1
     * for ORIENTATION_NORMAL.
     */
    private static String writePhoto(int width, int height, int exifOrientation) throws Exception {
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        // saveAttributes writes the tag back into the file, so the path returned already holds the
        // orientation.
        exif.saveAttributes();
        return file.getPath();
    }

    /** Loads a photo as the editor does, its views' states first, and waits for its image rect. */
    private static StateHandler load(StateHandler handler, String path) throws Exception {
        handler.getOrCreateState(CropSettings.class);
        // The boolean is the flag that theOutputPathAndSavePolicy shows steering which save policy
        // resolveSavePolicy picks.
        handler.getOrCreateState(EditorLoadSettings.class).setSourcePath(path, true);
        final EditorShowState showState = handler.getOrCreateState(EditorShowState.class);
        // A 200 by 200 view is the frame the fitted image rect in the first test is measured
        // against.
        showState.setViewSize(200, 200);
        showState.setReady();
        Wait.until(() -> showState.getImageRect() != null);
        return handler;
    }

    /**
     * A 400x100 photo tagged ROTATE_90 reads as 90 degrees with swapped sides, 100 wide and 400
     * tall. Fitting it into 200x200 scales by 200/400 = 0.5 to 50x200, centred with left (200 -
     * 50) / 2 = 75, which gives Rect(75, 0, 125, 200).
     */
    @Test
    public void theLoadSettingsReadTheFileAndTheImageRectIsFitted() throws Exception {
        // Holds one entry for each PREVIEW_IMAGE_READY event, saying whether it arrived on the
        // main looper. Expecting exactly [true] checks both that it fired once and the thread it
        // fired on.
        final List<Boolean> previewOnMainThread = new ArrayList<Boolean>();
        StateHandler handler = new StateHandler();
        handler.addCallback(new StateHandler.Callback() {
            @Override
            public void onStateChanged(StateObservable state, int propertyId) {
                // Events arrive as plain ints, so the event is matched by its enum ordinal.
                if (state instanceof EditorLoadSettings && propertyId == EditorLoadSettings.Event.PREVIEW_IMAGE_READY.ordinal()) {
                    previewOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                }
            }
        });
        load(handler, writePhoto(400, 100, ExifInterface.ORIENTATION_ROTATE_90));
        // The preview event can come after the image rect appears, so the test waits for it
        // separately.
        Wait.until(() -> !previewOnMainThread.isEmpty());
        assertEquals(Arrays.asList(true), previewOnMainThread);
        EditorLoadSettings loadSettings = handler.getOrCreateState(EditorLoadSettings.class);
        assertEquals(90, loadSettings.getSourceRotation());
        assertEquals(100, loadSettings.getImageWidth());
        assertEquals(400, loadSettings.getImageHeight());
        assertEquals(new Rect(75, 0, 125, 200), handler.getOrCreateState(EditorShowState.class).getImageRect());
    }

    /**
     * With the default configs the first pick is free crop and the menu stays current. After
     * removing the first aspect config, a 400x300 photo gets 4:3 and the menu stays. A 500x300
     * photo, ratio 5:3, gets 16:9, and the crop tool becomes current.
     */
    @Test
    public void theCropAspectAndToolFollowTheImageRect() throws Exception {
        StateHandler handler = load(new StateHandler(), writePhoto(400, 300, 1));
        assertTrue(handler.getOrCreateState(CropSettings.class).getAspectConfig().isFreeCrop());
        assertTrue(handler.getOrCreateState(EditorMenuState.class).getCurrentTool() instanceof EditorToolMenu);

        handler = new StateHandler();
        // Removed before load, because the aspect is chosen while the photo is loading.
        handler.getOrCreateState(ImgLyConfig.class).getAspectConfigs().remove(0);
        load(handler, writePhoto(400, 300, 1));
        assertEquals(4f / 3f, handler.getOrCreateState(CropSettings.class).getAspectConfig().getAspectRatio(), 0);
        assertTrue(handler.getOrCreateState(EditorMenuState.class).getCurrentTool() instanceof EditorToolMenu);

        handler = new StateHandler();
        handler.getOrCreateState(ImgLyConfig.class).getAspectConfigs().remove(0);
        load(handler, writePhoto(500, 300, 1));
        assertEquals(16f / 9f, handler.getOrCreateState(CropSettings.class).getAspectConfig().getAspectRatio(), 0);
        assertTrue(handler.getOrCreateState(EditorMenuState.class).getCurrentTool() instanceof CropEditorTool);
    }

    /**
     * Scale values for Rect(10, 0, 210, 100) start as {10, 0, 1}, read as left, top and scale 1.
     * Zooming only changes the scaled bounds. The relative crop rect keeps its right edge at ONE
     * until resetCrop commits.
     */
    @Test
    public void zoomIsClampedAndResetCropCommitsIt() {
        CropSettings crop = new StateHandler().getOrCreateState(CropSettings.class);
        CropSettings.ScaleContext scaleContext = crop.createScaleContext(new Rect(10, 0, 210, 100));
        assertTrue(Arrays.equals(new float[]{10, 0, 1}, scaleContext.getScaleValues()));

        assertEquals(new RectF(10, 0, 10, 0), scaleContext.zoomAt(110, 50, 5f));
        RectF bounds = scaleContext.zoomAt(1000, 1000, 0.5f);
        // A factor of 0.5 gives a 100x50 rect, half of the 200x100 rect, kept inside it even
        // though the pivot lies far outside.
        assertEquals(new RectF(10, 0, 110, 50), bounds);
        assertEquals(RelativeRect.ONE, crop.getCropRelativeRect().getRight());
        scaleContext.resetCrop();
        RelativeRect committed = crop.getCropRelativeRect();
        // compareTo is used because BigDecimal.equals also compares scale, so "0.5" and "0.50"
        // would differ.
        assertEquals(0, committed.getLeft().compareTo(new BigDecimal("0.5")));
        assertEquals(0, committed.getRight().compareTo(RelativeRect.ONE));

        // Fresh scale values are read before the next zoom, as before the first one.
        scaleContext.getScaleValues();
        scaleContext.zoomAt(0, 0, 0.01f);
        scaleContext.resetCrop();
        // A factor of 0.01 would give a width of 0.01, but the committed width comes out at 0.1 of
        // the image.
        assertEquals(0.1, crop.getCropRelativeRect().getWidth().doubleValue(), 1e-6);
    }

    /**
     * Three frames go in: square, wide at 4:3 and otherSquare. Aspect 1 keeps square rather than
     * otherSquare, even though both fit. 4:3 switches to wide. 16:9, which no frame matches, goes
     * back to square.
     */
    @Test
    public void theFrameIsKeptWhileItFitsTheAspect() {
        StateHandler handler = new StateHandler();
        FrameConfig square = new FrameConfig(0, 1, new CropAspectConfig(1f));
        FrameConfig wide = new FrameConfig(-1, 2, new CropAspectConfig(4f / 3f));
        FrameConfig otherSquare = new FrameConfig(-1, 3, new CropAspectConfig(1f));
        List<AbstractConfig.FrameConfigInterface> frames = handler.getOrCreateState(ImgLyConfig.class).getFrameConfigs();
        // Cleared first so the list holds exactly these three in this order, which decides which
        // square matches first.
        frames.clear();
        frames.addAll(Arrays.asList(square, wide, otherSquare));
        FrameSettings frameSettings = handler.getOrCreateState(FrameSettings.class);
        CropSettings crop = handler.getOrCreateState(CropSettings.class);

        crop.setAspectConfig(new CropAspectConfig(1f));
        assertSame(square, frameSettings.getFrameConfig());
        crop.setAspectConfig(new CropAspectConfig(4f / 3f));
        assertSame(wide, frameSettings.getFrameConfig());
        crop.setAspectConfig(new CropAspectConfig(16f / 9f));
        assertSame(square, frameSettings.getFrameConfig());
    }

    /**
     * The default output path is the same on repeated calls and its file name starts with "img_".
     * Changing the directory and prefix gives a new path under an existing Album directory. The
     * save policy resolves from the source flag and from any policy set explicitly.
     */
    @Test
    public void theOutputPathAndSavePolicy() {
        StateHandler handler = new StateHandler();
        EditorSaveSettings save = handler.getOrCreateState(EditorSaveSettings.class);
        String path = save.getOutputPath();
        assertEquals(path, save.getOutputPath());
        assertTrue(new File(path).getName().startsWith("img_"));

        // setOutputFile returns the settings, which lets the prefix be set in the same statement.
        save.setOutputFile(Directory.DCIM, "Album").setOutputFilePrefix("p_");
        File output = new File(save.getOutputPath());
        assertNotEquals(path, output.getPath());
        // The Album directory exists right after the path is built, so the settings create it.
        assertTrue(output.getParentFile().isDirectory());
        assertEquals("Album", output.getParentFile().getName());
        assertTrue(output.getName().startsWith("p_") && output.getName().endsWith(".jpg"));

        EditorLoadSettings load = handler.getOrCreateState(EditorLoadSettings.class);
        load.setSourcePath("/photo.jpg", false);
        // With the flag false the default policy resolves to returning only the output. With the
        // flag true it resolves to keeping the source.
        assertEquals(EditorSaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT, save.resolveSavePolicy());
        load.setSourcePath("/photo.jpg", true);
        assertEquals(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT, save.resolveSavePolicy());
        save.setSavePolicy(EditorSaveSettings.SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY);
        assertEquals(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY, save.resolveSavePolicy());
    }

    /**
     * Test tool that appends "name detach revert" and "name revert" to a static log. The log is
     * shared by every instance, so it records the order of calls across tools and must be cleared
     * before each phase.
     */
    static class Tool extends AbstractEditorTool {
        static final List<String> log = new ArrayList<String>();
        final String name;

        Tool(String name) {
            this.name = name;
        }

        @Override
        public void onDetach(boolean revert) {
            log.add(name + " detach " + revert);
        }

        @Override
        public void revertChanges() {
            log.add(name + " revert");
        }
    }

    /**
     * Pushing a twice keeps one entry. Leaving with true detaches and then reverts, while leaving
     * with false only detaches. A leave at the root changes nothing. setTool replaces everything
     * above the root, and resetToolStack detaches what is left, each with revert false.
     */
    @Test
    public void theToolStack() {
        EditorMenuState menu = new StateHandler().getOrCreateState(EditorMenuState.class);
        AbstractEditorTool root = menu.getCurrentTool();
        Tool a = new Tool("a"), b = new Tool("b"), c = new Tool("c");
        // Cleared after the tools are built, since the static log can still hold entries from an
        // earlier test.
        Tool.log.clear();

        menu.pushTool(a);
        menu.pushTool(a);
        menu.pushTool(b);
        assertEquals(Arrays.asList(root, a, b), menu.getToolStack());
        menu.leaveTool(true);
        menu.leaveTool(false);
        // The stack is already down to the root here, so this leave removes nothing and logs
        // nothing.
        menu.leaveTool(false);
        assertEquals(Arrays.asList(root), menu.getToolStack());
        assertEquals(Arrays.asList("b detach true", "b revert", "a detach false"), Tool.log);

        Tool.log.clear();
        menu.pushTool(a);
        menu.pushTool(b);
        menu.setTool(c);
        assertEquals(Arrays.asList(root, c), menu.getToolStack());
        menu.resetToolStack();
        assertEquals(Arrays.asList(root), menu.getToolStack());
        assertEquals(Arrays.asList("a detach false", "b detach false", "c detach false"), Tool.log);
    }

    @Test
    public void intensityIsClamped() {
        FilterSettings filter = new FilterSettings();
        // Each pair is input and expected output: values above 1 become 1, values below 0 and NaN
        // become 0, and 0.4 is kept. A delta of 0 demands exact results.
        float[][] cases = {{1.5f, 1}, {-0.2f, 0}, {Float.NaN, 0}, {0.4f, 0.4f}};
        for (float[] c : cases) {
            filter.setIntensity(c[0]);
            assertEquals(c[1], filter.getIntensity(), 0);
        }
    }

    @Test
    public void focusPixelsRoundTrip() {
        FocusSettings focus = new FocusSettings();
        // The image rect is 400x300 at (100, 50). Pixel values set through the context must read
        // back unchanged.
        FocusSettings.ScaleContext context = focus.createScaleContext(new Rect(100, 50, 500, 350));
        // The arguments are x, y, rotation and size, since 45 reads back as the rotation and 60 as
        // the scale.
        context.setFromPixels(300, 200, 45, 60);
        assertEquals(300, context.getX(), 0.01);
        assertEquals(200, context.getY(), 0.01);
        assertEquals(60, context.getScale(), 0.01);
        assertEquals(45, context.getRotation(), 0);
        context.setFromPixels(300, 200, 0, 3);
        // A size of 3 pixels reads back as 15, so small sizes are raised to that floor.
        assertEquals(15, context.getScale(), 0.01);
    }
}
