package ly.img.android.sdk.tools;

/**
 * The root of the tool stack: the editor's main menu.
 */
public class EditorToolMenu extends AbstractEditorTool {
}
