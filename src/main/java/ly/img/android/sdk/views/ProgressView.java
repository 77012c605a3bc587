/*
 * Shows an export spinner with a text line that reacts to ProgressState events from the context's
 * StateHandler. The constructor inflates the spinner layout and registers the view, after which
 * annotated methods receive event ids 2 and 3 to show or hide it and id 4 to update the
 * percentage. Values are read on the calling thread, and UI changes are posted to the main thread.
 */
package ly.img.android.sdk.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ly.img.android.R;
import ly.img.android.sdk.models.state.ProgressState;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.utils.ThreadUtils;

public class ProgressView extends RelativeLayout {

    Resources resources;
    TextView progressText;

    public ProgressView(Context context) {
        this(context, null, 0);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Cached so onExportProgressChanged can format its text before posting to the main thread.
        resources = this.getResources();
        inflate(getContext(), R.layout.imgly_popup_activity_spinner, this);
        progressText = findViewById(R.id.progress);
        registerStateHandler();
    }

    protected void registerStateHandler() {
        StateHandler.from(getContext()).registerListener(this);
    }

    @OnStateEvent(stateClass = ProgressState.class, eventIds = {2, 3})
    protected void onExportStateChanged(ProgressState progressState) {
        // Read before posting, so the runnable uses the running flag as it was when the event
        // arrived.
        final boolean isIndeterminate = progressState.isExportRunning();
        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                if (isIndeterminate) {
                    progressText.setText(R.string.imgly_photo_editor_export_progress_unknown);
                    ProgressView.this.setVisibility(View.VISIBLE);
                } else {
                    ProgressView.this.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnStateEvent(stateClass = ProgressState.class, eventIds = 4)
    protected void onExportProgressChanged(ProgressState progressState) {
        // Progress events that arrive while no export is running leave the text unchanged.
        if (progressState.isExportRunning()) {
            final float progress = progressState.getProgress();
            // Truncates to one decimal, e.g. 0.4567 gives 456, then 45.6 and "45.6%"; 0.5 gives
            // "50.0%".
            String percent = (int) (progress * 1000) / 10.0f + "%";
            final String text = resources.getString(R.string.imgly_photo_editor_export_progress, percent);

            ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                @Override
                public void run() {
                    progressText.setText(text);
                }
            });
        }
    }
}
