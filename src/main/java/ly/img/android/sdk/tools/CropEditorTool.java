package ly.img.android.sdk.tools;

import ly.img.android.sdk.models.config.AbstractConfig;

/**
 * The crop tool.
 */
public class CropEditorTool extends AbstractEditorTool implements AbstractConfig.ToolConfigInterface {
}
