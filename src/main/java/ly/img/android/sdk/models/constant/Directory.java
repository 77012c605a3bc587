package ly.img.android.sdk.models.constant;

import android.os.Environment;

/**
 * A public directory of the external storage.
 */
public enum Directory {
    /**
     * folderName is the directory's name from Environment, not a path.
     */
    DCIM(Environment.DIRECTORY_DCIM);

    public final String folderName;

    Directory(String folderName) {
        this.folderName = folderName;
    }
}
