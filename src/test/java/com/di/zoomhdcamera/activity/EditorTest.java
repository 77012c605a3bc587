/*
 * Drives the photo editor end to end under Robolectric, starting from the gallery screen. setUp
 * writes a 400x300 solid blue JPEG to the cache, stores its uri in the static
 * MainActivity.contentUri and starts the gallery. Each test clicks the gallery's edit button,
 * takes the intent it started for a result and builds MainActivity2 from it, so the editor gets
 * exactly what the gallery sends. openEditor waits for the photo's image rect before returning.
 * save clicks save, waits for the editor to finish and decodes the file at the static
 * MainActivity2.resultImagePath.
 */
package com.di.zoomhdcamera.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.ImgLyConfig;
import ly.img.android.sdk.models.state.ProgressState;

import static com.di.zoomhdcamera.Gestures.SECOND_DOWN;
import static com.di.zoomhdcamera.Gestures.SECOND_UP;
import static com.di.zoomhdcamera.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor as the gallery screen opens it, on a photo written here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * Rebuilt before each test; tests that feed a result back deliver it to this instance.
     */
    private Gallery_Activity gallery;
    /**
     * The intent the gallery last started for a result; kept so receiveResult can answer that same
     * request.
     */
    private Intent edit;

    @Before
    public void setUp() throws Exception {
        // A single flat colour lets the pixel checks below tell untouched photo (blue above 200,
        // red below 60) apart from brush strokes or frame pixels.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // Set before the gallery is built, and again in the unreadable-photo test before it clicks
        // edit a second time.
        MainActivity.contentUri = Uri.fromFile(file);
        gallery = Robolectric.buildActivity(Gallery_Activity.class).setup().get();
    }

    /** Opens the editor through the gallery screen's Edit, changing the config first if asked. */
    private MainActivity2 openEditor(boolean withFrame) throws Exception {
        // Reading the next started-for-result intent consumes it, so each openEditor call needs a
        // fresh edit click.
        gallery.findViewById(R.id.edit_img).performClick();
        edit = shadowOf(gallery).getNextStartedActivityForResult().intent;
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class, edit);
        // The config change goes through controller.get() before setup(), so it is made before the
        // editor's lifecycle runs.
        if (withFrame) {
            controller.get().getStateHandler().getOrCreateState(ImgLyConfig.class).getFrameConfigs().remove(0);
        }
        final MainActivity2 editor = controller.setup().get();
        // Gestures and saves that follow need the photo on screen; a non-null image rect in the
        // show state is the signal used for that.
        Wait.until(() -> editor.getStateHandler().getOrCreateState(EditorShowState.class).getImageRect() != null);
        return editor;
    }

    /**
     * Clicks save, waits for the editor to finish, checks an OK result whose data uri path is
     * resultImagePath, then decodes that file.
     */
    private Bitmap save(final MainActivity2 editor) throws Exception {
        editor.findViewById(R.id.btnSave).performClick();
        // The export does not complete within the click, so the test polls until the editor is
        // finishing.
        Wait.until(editor::isFinishing);
        Intent data = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(MainActivity2.resultImagePath, data.getData().getPath());
        return BitmapFactory.decodeFile(MainActivity2.resultImagePath);
    }

    @Test
    public void saveWritesTheCroppedPhotoAndOpensTheShareScreen() throws Exception {
        MainActivity2 editor = openEditor(false);
        View frameView = editor.findViewById(R.id.editorFrame);
        float cx = frameView.getWidth() / 2f;
        float cy = frameView.getHeight() / 2f;
        // A two-finger pinch about the centre: fingers start 40 px apart and end 80 px apart, a 2x
        // zoom. The saved crop is then the middle half of each axis, so 400x300 becomes the
        // 200x150 checked below.
        touch(frameView, MotionEvent.ACTION_DOWN, cx - 20, cy);
        touch(frameView, SECOND_DOWN, cx - 20, cy, cx + 20, cy);
        touch(frameView, MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy);
        touch(frameView, SECOND_UP, cx - 40, cy, cx + 40, cy);
        touch(frameView, MotionEvent.ACTION_UP, cx - 40, cy);

        Bitmap saved = save(editor);
        assertEquals(200, saved.getWidth());
        assertEquals(150, saved.getHeight());
        // The output is expected under DCIM in the app's own folder, with a file name starting
        // with result_.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Zoom HD Camera");
        assertEquals(folder.getAbsolutePath(), new File(MainActivity2.resultImagePath).getParent());
        assertTrue(new File(MainActivity2.resultImagePath).getName().startsWith("result_"));

        // Handing the editor's result back to the gallery must make it open the share screen.
        shadowOf(gallery).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(ShareActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUneditedPhotoIsReturnedAsItIsWhenOutputIsOnlyMadeIfNecessary() throws Exception {
        MainActivity2 editor = openEditor(false);
        // With this policy and no edits, save returns the source: resultImagePath equals the
        // photo's own path and no new file is written.
        editor.getStateHandler().getOrCreateState(EditorSaveSettings.class)
                .setSavePolicy(EditorSaveSettings.SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY);
        save(editor);
        assertEquals(MainActivity.contentUri.getPath(), MainActivity2.resultImagePath);
    }

    @Test
    public void aBrushStrokeShowsInTheSavedPixels() throws Exception {
        MainActivity2 editor = openEditor(false);
        editor.findViewById(R.id.btnBrush).performClick();
        View layers = editor.findViewById(R.id.editorLayers);
        // Child 0 of the layers view is taken as the paint layer; the wait makes sure it is laid
        // out at full width before strokes are sent.
        final View paintLayer = ((ViewGroup) layers).getChildAt(0);
        Wait.until(() -> paintLayer.getWidth() == layers.getWidth());
        float cy = layers.getHeight() / 2f;
        // One horizontal stroke across the vertical middle of the layers view, from 20 px in to 20
        // px short of the right edge.
        touch(layers, MotionEvent.ACTION_DOWN, 20, cy);
        touch(layers, MotionEvent.ACTION_MOVE, layers.getWidth() / 2f, cy);
        touch(layers, MotionEvent.ACTION_UP, layers.getWidth() - 20, cy);

        Bitmap saved = save(editor);
        assertEquals(400, saved.getWidth());
        // The stroke passes through the centre of the 400x300 result, so pixel (200, 150) must be
        // red; (200, 20) lies far above it and must stay photo blue.
        int stroke = saved.getPixel(200, 150);
        assertTrue(Color.red(stroke) > 200 && Color.blue(stroke) < 60);
        int photo = saved.getPixel(200, 20);
        assertTrue(Color.blue(photo) > 200 && Color.red(photo) < 60);
    }

    @Test
    public void aFrameIsDrawnOverTheBorder() throws Exception {
        Bitmap saved = save(openEditor(true));
        // Three pixels below the top edge the frame covers the photo with a mid red and little
        // blue, while the centre still shows the blue photo.
        int border = saved.getPixel(200, 3);
        assertTrue(Color.red(border) > 50 && Color.red(border) < 110 && Color.blue(border) < 80);
        int photo = saved.getPixel(200, 150);
        assertTrue(Color.blue(photo) > 200 && Color.red(photo) < 60);
    }

    @Test
    public void theProgressViewShowsTheExportWhileItRuns() throws Exception {
        MainActivity2 editor = openEditor(false);
        final ProgressState progress = editor.getStateHandler().getOrCreateState(ProgressState.class);
        View progressView = editor.findViewById(R.id.editorProgress);
        TextView text = progressView.findViewById(ly.img.android.R.id.progress);
        // The main looper is not advanced while polling, so progress updates posted to it pile up
        // and can be stepped through afterwards.
        editor.findViewById(R.id.btnSave).performClick();
        // Up to 400 polls of 25 ms, about 10 s, until the export stops running and reports full
        // progress.
        for (int i = 0; i < 400 && (progress.isExportRunning() || progress.getProgress() < 1); i++) {
            Thread.sleep(25);
        }
        List<String> shown = new ArrayList<String>();
        // Running the queued tasks one at a time records every distinct text the progress view
        // showed while visible; idling the looper at once would skip those in-between states.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (progressView.getVisibility() == View.VISIBLE && !shown.contains(text.getText().toString())) {
                shown.add(text.getText().toString());
            }
        }
        // The shown list is the failure message, so a miss prints what was displayed.
        assertTrue(shown.toString(), shown.contains("Exporting image… 50.0%"));
        assertEquals(View.GONE, progressView.getVisibility());
    }

    @Test
    public void aPhotoThatCantBeReadClosesTheEditorWithoutAResult() throws Exception {
        // A readable content uri first: a cyan JPEG served by the shadow resolver opens normally,
        // and finishing that editor uses up its edit intent.
        Bitmap cyan = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        cyan.eraseColor(Color.CYAN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        cyan.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        MainActivity.contentUri = Uri.parse("content://media/external/images/media/1");
        shadowOf(resolver).registerInputStream(MainActivity.contentUri, new ByteArrayInputStream(jpeg.toByteArray()));
        openEditor(false).finish();

        // The photo was deleted after it was picked: its provider refuses to read it.
        MainActivity.contentUri = Uri.parse("content://media/external/images/media/2");
        // The second uri's stream fails on its first read, the way a provider fails for a photo
        // that is gone.
        shadowOf(resolver).registerInputStream(MainActivity.contentUri, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new FileNotFoundException("deleted");
            }
        });
        gallery.findViewById(R.id.edit_img).performClick();
        edit = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // Built directly rather than with openEditor, because no image rect will ever appear to
        // wait for.
        MainActivity2 editor = Robolectric.buildActivity(MainActivity2.class, edit).setup().get();
        // The editor must close during setup with a cancelled result and without having created
        // its save button.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertNull(editor.findViewById(R.id.btnSave));
        // Clearing pending starts leaves only what the cancelled result triggers, and the gallery
        // must start nothing.
        shadowOf(gallery).clearNextStartedActivities();
        shadowOf(gallery).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
