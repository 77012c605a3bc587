/*
 * Loads the photo given as the launching intent's data into the imaging SDK's state, shows it in a
 * frame view with its layers, lets the brush layer be toggled, and exports on Save. Every setting
 * lives in the one StateHandler that this activity hands out through ImgLyContext. The source path
 * is stored with a checkpoint so that export can tell whether anything changed. Save runs export
 * on a worker thread, which decodes the source, draws the painting, crops, adds a frame and writes
 * a JPEG. Back on the main thread, the path goes into resultImagePath and the result intent, and
 * then the activity finishes.
 */
package com.di.zoomhdcamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.di.zoomhdcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.BrushLayerSettings;
import ly.img.android.sdk.models.state.CropSettings;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.FrameSettings;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.models.state.ProgressState;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.operator.FrameOperation;
import ly.img.android.sdk.utils.BitmapFactoryUtils;
import ly.img.android.sdk.utils.ThreadUtils;
import ly.img.android.sdk.views.FrameView;
import ly.img.android.sdk.views.LayerContainerView;
import ly.img.android.ui.activities.ImgLyContext;

/**
 * The editor: hosts the imaging SDK's views on the photo given as data, and saves the edited
 * photo to DCIM/Zoom HD Camera.
 */
public class MainActivity2 extends AppCompatActivity implements ImgLyContext {

    /** The path of the last saved photo, shown by ShareActivity. */
    public static String resultImagePath;

    /**
     * One handler for the activity's whole life; every getOrCreateState call here and in export
     * reads and writes the same states.
     */
    private final StateHandler stateHandler = new StateHandler();

    @Override
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A file Uri gives its path directly, and any other Uri is copied into the cache first; a
        // null result finishes the activity before any state or view is set up.
        String sourcePath = toFilePath(getIntent().getData());
        if (sourcePath == null) {
            finish();
            return;
        }
        // The photo as loaded is what the settings are compared with to see if it was edited.
        stateHandler.getOrCreateState(EditorLoadSettings.class).setSourcePath(sourcePath, true).saveCheckpoint();
        // export reads getOutputPath from these settings, so the file lands in a "Zoom HD Camera"
        // folder under DCIM with the prefix result_.
        stateHandler.getOrCreateState(EditorSaveSettings.class)
                .setOutputFile(Directory.DCIM, "Zoom HD Camera")
                .setOutputFilePrefix("result_");

        setContentView(R.layout.activity_main2);
        ((ImageView) findViewById(R.id.editorImage))
                .setImageBitmap(BitmapFactoryUtils.decodeFile(sourcePath, 1024, true));
        // The frame view is enabled here, while the layer container below stays non-interactive.
        final FrameView frameView = findViewById(R.id.editorFrame);
        frameView.setEnabled(true);
        ((LayerContainerView) findViewById(R.id.editorLayers)).setInteractionEnabled(false);
        // post runs after layout, when the view's width and height are measured; read earlier they
        // would be 0. setReady comes only after the size is set.
        frameView.post(new Runnable() {
            @Override
            public void run() {
                EditorShowState showState = stateHandler.getOrCreateState(EditorShowState.class);
                showState.setViewSize(frameView.getWidth(), frameView.getHeight());
                showState.setReady();
            }
        });

        final Button brushButton = findViewById(R.id.btnBrush);
        brushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrushLayerSettings brush = stateHandler.getOrCreateState(BrushLayerSettings.class);
                LayerListSettings layers = stateHandler.getOrCreateState(LayerListSettings.class);
                // The brush layer is added on the first press only; later presses toggle edit mode
                // without adding it twice.
                if (layers.indexOf(brush) < 0) {
                    layers.addLayer(brush);
                }
                brush.setInEditMode(!brush.isInEditMode());
                // The label reflects the mode just set: "Brush: on" while touches paint.
                brushButton.setText(brush.isInEditMode() ? "Brush: on" : "Brush");
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * A file Uri's path; a content Uri is copied to a cache file first. Null when it can't be read.
     */
    private String toFilePath(Uri uri) {
        // A file Uri's path is returned as it is, with nothing copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The cache file has a fixed name, so each content Uri overwrites the previous copy.
        File file = new File(getCacheDir(), "source_image");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks until read returns 0 or -1.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            Log.e("MainActivity2", "Can't read " + uri, e);
            // onCreate treats this null as "unreadable" and finishes.
            return null;
        }
        return file.getAbsolutePath();
    }

    private void save() {
        // Decoding and compressing run on a worker thread, which keeps them off the main thread.
        ThreadUtils.runOnWorkerThread("ImageExport", ThreadUtils.PRIORITY.MAX_PRIORITY,
                new ThreadUtils.WorkerThreadRunnable() {
                    @Override
                    public void run() {
                        ProgressState progressState = stateHandler.getOrCreateState(ProgressState.class);
                        progressState.notifyExportStart();
                        // path stays null when export throws, and the main-thread step below then
                        // does nothing.
                        String path = null;
                        try {
                            path = export(progressState);
                        } catch (IOException e) {
                            Log.e("MainActivity2", "Export failed", e);
                        }
                        // Reached even after a failure, because the catch above swallows the
                        // IOException, so every started export is also reported as finished.
                        progressState.notifyExportFinish();

                        // A final copy, so the main-thread runnable can read it.
                        final String resultPath = path;
                        runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                            @Override
                            public void run() {
                                // On failure the activity stays open and no result is set.
                                if (resultPath != null) {
                                    resultImagePath = resultPath;
                                    // The result carries the saved file both as a file Uri and as
                                    // the "resultImagePath" extra.
                                    setResult(RESULT_OK, new Intent()
                                            .setData(Uri.fromFile(new File(resultPath)))
                                            .putExtra("resultImagePath", resultPath));
                                    finish();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Writes the edited photo and gives its path, or the source's path when the save policy
     * needs no output for unchanged settings.
     */
    private String export(ProgressState progressState) throws IOException {
        EditorLoadSettings loadSettings = stateHandler.getOrCreateState(EditorLoadSettings.class);
        EditorSaveSettings saveSettings = stateHandler.getOrCreateState(EditorSaveSettings.class);
        EditorSaveSettings.SavePolicy savePolicy = saveSettings.resolveSavePolicy();
        // With either "if necessary" policy and unchanged settings, nothing is written and the
        // source path is returned; any other policy always writes a new file.
        if ((savePolicy == EditorSaveSettings.SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY
                || savePolicy == EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY)
                && !stateHandler.hasSettingsChanged()) {
            return loadSettings.getSourcePath();
        }

        // Decoded with Integer.MAX_VALUE where the preview uses 1024, then copied as a mutable
        // ARGB_8888 bitmap, because a Canvas can draw only on a mutable bitmap.
        Bitmap image = BitmapFactoryUtils.decodeFile(loadSettings.getSourcePath(), Integer.MAX_VALUE, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        Rect imageSize = new Rect(0, 0, image.getWidth(), image.getHeight());
        // Progress rises in quarters: 0.25 after decoding, then 0.5, 0.75 and 1.
        progressState.setExportProgress(0.25f);

        BrushLayerSettings brush = stateHandler.getOrCreateState(BrushLayerSettings.class);
        // The painting is drawn only if the brush layer was added, that is, once the brush button
        // has been pressed; it covers the whole image, since imageSize serves as both rects.
        if (stateHandler.getOrCreateState(LayerListSettings.class).indexOf(brush) >= 0) {
            brush.getLayer(this).drawPaintingPreview(new Canvas(image), imageSize, imageSize);
        }
        progressState.setExportProgress(0.5f);

        // The relative crop is scaled to the image's pixel size, and intersect trims any part that
        // lies outside the image.
        Rect crop = stateHandler.getOrCreateState(CropSettings.class).getCropRelativeRect().toRect(imageSize);
        crop.intersect(imageSize);
        // The result is exactly the crop's size, and the cropped region is copied to its origin.
        Bitmap result = Bitmap.createBitmap(crop.width(), crop.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, crop, new Rect(0, 0, crop.width(), crop.height()), null);
        AbstractConfig.FrameConfigInterface frame = stateHandler.getOrCreateState(FrameSettings.class).getFrameConfig();
        // A null or "none" frame draws nothing; otherwise the frame bitmap is made at the crop's
        // size and drawn into the rect the frame computes around the result.
        if (frame != null && !frame.isNone()) {
            canvas.drawBitmap(FrameOperation.createFrameBitmap(frame, crop.width(), crop.height()), null,
                    frame.calculateFrameRect(new RectF(0, 0, crop.width(), crop.height())), null);
        }
        progressState.setExportProgress(0.75f);

        String outputPath = saveSettings.getOutputPath();
        // The JPEG quality comes from the save settings, and the stream is closed before the path
        // is returned.
        OutputStream out = new FileOutputStream(outputPath);
        result.compress(Bitmap.CompressFormat.JPEG, saveSettings.getJpegQuality(), out);
        out.close();
        progressState.setExportProgress(1f);
        return outputPath;
    }
}
