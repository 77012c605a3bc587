/*
 * An editor tool that adds no behaviour and only declares three focus modes.
 */
package ly.img.android.sdk.tools;

/**
 * The focus tool.
 */
public class FocusEditorTool extends AbstractEditorTool {
    public enum MODE {
        NO_FOCUS,
        RADIAL,
        LINEAR
    }
}
