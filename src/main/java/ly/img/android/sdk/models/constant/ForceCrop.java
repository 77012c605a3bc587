package ly.img.android.sdk.models.constant;

/**
 * When the crop tool opens by itself for a new image.
 */
public enum ForceCrop {
    SHOW_WHEN_CROP_UNMATCHED,
    SHOW_ALWAYS
}
