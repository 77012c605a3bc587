/*
 * Checks StateHandler's wiring of listeners and state. Annotated private methods of a registered
 * object receive matching state events along with the state instances. Saved fields come back on
 * revert and raise revert events. A settings list survives a Parcel round trip and seeds a new
 * handler with the same values.
 */
package ly.img.android.sdk.models.state.manager;

import android.graphics.Rect;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.sdk.models.chunk.RelativeRect;
import ly.img.android.sdk.models.config.CropAspectConfig;
import ly.img.android.sdk.models.config.FrameConfig;
import ly.img.android.sdk.models.state.BrushLayerSettings;
import ly.img.android.sdk.models.state.CropSettings;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.sdk.models.state.FilterSettings;
import ly.img.android.sdk.models.state.FocusSettings;
import ly.img.android.sdk.models.state.FrameSettings;
import ly.img.android.sdk.models.state.ImgLyConfig;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.tools.FocusEditorTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StateHandlerTest {

    /**
     * Records each annotated call. registerListener finds these private methods by their
     * annotations, and each method's parameters receive the state instances of the named classes.
     */
    static class Client {
        final List<String> calls = new ArrayList<String>();

        @OnStateEvent(stateClass = EditorShowState.class, eventIds = 1)
        private void onSize(EditorShowState showState) {
            calls.add("size " + showState.getViewWidth());
        }

        @OnMultipleStateEvents({
                @OnStateEvent(stateClass = EditorShowState.class, eventIds = 3),
                @OnStateEvent(stateClass = EditorSaveSettings.class, eventIds = 0)
        })
        private void onReadyOrOutput(EditorShowState showState, EditorSaveSettings saveSettings) {
            // Reports the save settings as non-null even for the show-state event, which fires
            // before the test first asks for the save settings.
            calls.add("ready " + showState.isReady() + " " + (saveSettings != null));
        }

        /**
         * Event 2 is never fired by the calls in this test, so "image rect" never appears in the
         * expected list.
         */
        @OnStateEvent(stateClass = EditorShowState.class, eventIds = 2)
        private void onImageRect() {
            calls.add("image rect");
        }
    }

    /**
     * The callback is added before the first setViewSize and sees events 1, 3, 0 and 1. The
     * listener registered afterwards gets "size 10" at once from the current state. That replay is
     * not reported to the callback.
     */
    @Test
    public void eventsReachTheMatchingMethodsWithTheirStates() {
        StateHandler handler = new StateHandler();
        final List<Integer> callbackEvents = new ArrayList<Integer>();
        handler.addCallback(new StateHandler.Callback() {
            @Override
            public void onStateChanged(StateObservable stateObservable, int propertyId) {
                callbackEvents.add(propertyId);
            }
        });
        EditorShowState showState = handler.getOrCreateState(EditorShowState.class);
        showState.setViewSize(10, 20);

        Client client = new Client();
        handler.registerListener(client);
        assertEquals(Arrays.asList("size 10"), client.calls);

        showState.setReady();
        handler.getOrCreateState(EditorSaveSettings.class).setOutputFilePrefix("x_");
        // Only the second resize reaches onSize again; it reports the new width, 30.
        showState.setViewSize(30, 40);
        assertEquals(Arrays.asList("size 10", "ready true true", "ready true true", "size 30"), client.calls);
        assertEquals(Arrays.asList(1, 3, 0, 1), callbackEvents);
    }

    /**
     * hasSettingsChanged starts false and turns true after one setter. After saveState and a
     * further change, revertState brings back 0.3. The revert and a STATE_REVERTED mark both reach
     * callbacks as PROPERTY_REVERT rather than as their ordinals.
     */
    @Test
    public void revertRestoresTheSavedFieldsAndNotifies() {
        StateHandler handler = new StateHandler();
        FilterSettings filter = handler.getOrCreateState(FilterSettings.class);
        assertFalse(handler.hasSettingsChanged());
        filter.setIntensity(0.3f);
        assertTrue(filter.hasChanged());
        assertTrue(handler.hasSettingsChanged());

        filter.saveState();
        filter.setIntensity(0.8f);
        // Added after the change to 0.8, so only the two revert notifications are counted.
        final List<Integer> events = new ArrayList<Integer>();
        handler.addCallback(new StateHandler.Callback() {
            @Override
            public void onStateChanged(StateObservable stateObservable, int propertyId) {
                events.add(propertyId);
            }
        });
        filter.revertState();
        assertEquals(0.3f, filter.getIntensity(), 0);
        filter.markEventChanged(FilterSettings.Event.STATE_REVERTED);
        assertEquals(Arrays.asList(StateObservable.PROPERTY_REVERT, StateObservable.PROPERTY_REVERT), events);

        // A field that was null at save time is null again.
        EditorLoadSettings load = new EditorLoadSettings();
        // Created without a handler, and saved while its source path is still null.
        load.saveState();
        load.setSourcePath("/photo.jpg", true);
        load.revertState();
        assertNull(load.getSourcePath());

        // The crop rect is changed in place, so only its saved copy can bring it back.
        CropSettings crop = handler.getOrCreateState(CropSettings.class);
        crop.saveState();
        CropSettings.ScaleContext scaleContext = crop.createScaleContext(new Rect(0, 0, 100, 100));
        // Scale values are read before zooming, as the crop gestures do.
        scaleContext.getScaleValues();
        scaleContext.zoomAt(0, 0, 0.5f);
        scaleContext.resetCrop();
        assertTrue(crop.hasChanged());
        crop.revertState();
        // The default rect, from 0 to 1 on both axes.
        assertEquals(new RelativeRect(RelativeRect.ZERO, RelativeRect.ZERO, RelativeRect.ONE, RelativeRect.ONE,
                RelativeRect.ONE), crop.getCropRelativeRect());
    }

    /**
     * The frame, crop, brush, filter and focus settings are written with writeParcelable and read
     * back through the SettingsList class loader, and a new handler is built from the result.
     * Every value set before writing must come back through getSettings.
     */
    @Test
    public void theEditorsSettingsListSurvivesAParcel() {
        // Built as the editor builds its handler, with the brush pressed.
        StateHandler editor = new StateHandler();
        // The first frame is swapped for a 4:3 one, so the later 4:3 crop aspect selects a real
        // frame and the restored frame is not none.
        editor.getOrCreateState(ImgLyConfig.class).getFrameConfigs().set(0, new FrameConfig(-1, 1, new CropAspectConfig(4f / 3f)));
        editor.getOrCreateState(FrameSettings.class);
        // setSourcePath returns the load settings, so the checkpoint is saved right after the path
        // is set.
        editor.getOrCreateState(EditorLoadSettings.class).setSourcePath("/photo.jpg", true).saveCheckpoint();
        editor.getOrCreateState(CropSettings.class).setAspectConfig(new CropAspectConfig(4f / 3f));
        BrushLayerSettings brush = editor.getOrCreateState(BrushLayerSettings.class);
        editor.getOrCreateState(LayerListSettings.class).addLayer(brush);
        brush.setInEditMode(true);
        editor.getOrCreateState(FilterSettings.class).setIntensity(0.25f);
        editor.getOrCreateState(FocusSettings.class).setMode(FocusEditorTool.MODE.RADIAL);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(editor.toSettingsList(), 0);
        // Rewinding to 0 is needed before reading what was just written.
        parcel.setDataPosition(0);
        SettingsList restored = parcel.readParcelable(SettingsList.class.getClassLoader());
        parcel.recycle();

        StateHandler handler = new StateHandler(restored);
        assertEquals("/photo.jpg", handler.getSettings(EditorLoadSettings.class).getSourcePath());
        assertTrue(handler.getSettings(BrushLayerSettings.class).isInEditMode());
        assertEquals(4f / 3f, handler.getSettings(CropSettings.class).getAspectConfig().getAspectRatio(), 0);
        assertFalse(handler.getSettings(FrameSettings.class).getFrameConfig().isNone());
        assertEquals(0.25f, handler.getSettings(FilterSettings.class).getIntensity(), 0);
        assertEquals(FocusEditorTool.MODE.RADIAL, handler.getSettings(FocusSettings.class).getMode());
        // The restored list's filter reports no change, although its intensity was set before
        // writing.
        assertFalse(restored.getSettings(FilterSettings.class).hasChanged());
    }
}
