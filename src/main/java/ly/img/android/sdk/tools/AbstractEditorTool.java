package ly.img.android.sdk.tools;

/**
 * A tool of the editor's tool stack. Tools override these hooks to react when they leave it.
 */
public abstract class AbstractEditorTool {
    /**
     * Called when the tool leaves the stack, with whether its changes are reverted.
     */
    public void onDetach(boolean revert) {
    }

    /**
     * Called after onDetach(true) to undo the tool's changes.
     */
    public void revertChanges() {
    }
}
