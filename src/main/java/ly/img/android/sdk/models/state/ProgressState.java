package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.StateObservable;

/**
 * The state of the export: whether it runs, and how far it is.
 */
public class ProgressState extends StateObservable<ProgressState.Event> {
    private boolean exportRunning = false;
    private float progress = 0;

    public ProgressState() {
        super(Event.class);
    }

    public boolean isExportRunning() {
        return exportRunning;
    }

    public float getProgress() {
        return progress;
    }

    public void notifyExportStart() {
        exportRunning = true;
        // Reset here, so a new export doesn't start at the last one's value.
        progress = 0;
        markEventChanged(Event.EXPORT_START);
    }

    /** The part done, from 0 to 1. */
    public void setExportProgress(float progress) {
        // Stored as given, with no clamping, even when no export runs.
        this.progress = progress;
        markEventChanged(Event.EXPORT_PROGRESS);
    }

    public void notifyExportFinish() {
        exportRunning = false;
        // Progress is left as it was, so the last value can still be read after the finish.
        markEventChanged(Event.EXPORT_FINISH);
    }

    /**
     * Listeners refer to these by ordinal.
     */
    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        EXPORT_START,
        EXPORT_FINISH,
        EXPORT_PROGRESS
    }
}
