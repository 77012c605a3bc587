/*
 * Holds the options for writing the edited image: JPEG quality, save policy, output folder and
 * prefix, and the EXIF mode. getOutputPath builds the output file path on first use, creates its
 * folder, and caches it until a setter clears it. resolveSavePolicy turns a return-only policy
 * into its keep-source form when EditorLoadSettings says the source is kept. Fields are parceled
 * in one fixed order, the save policy by ordinal.
 */
package ly.img.android.sdk.models.state;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import ly.img.android.sdk.exif.modes.ExifMode;
import ly.img.android.sdk.exif.modes.ExifModeCopyNothing;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.Settings;

public class EditorSaveSettings extends Settings<EditorSaveSettings.Event> {
  public static final Parcelable.Creator<EditorSaveSettings> CREATOR =
      new Parcelable.Creator<EditorSaveSettings>() {
        public EditorSaveSettings createFromParcel(Parcel source) {
          return new EditorSaveSettings(source);
        }

        public EditorSaveSettings[] newArray(int size) {
          return new EditorSaveSettings[size];
        }
      };
  private int jpegQuality = 80;
  private SavePolicy savePolicy = SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT;
  private String outputDirectory = null;
  private String outputFilePrefix = null;
  private String outputPath = null;
  private ExifMode exifMode = null;

  public EditorSaveSettings() {
    super(Event.class);
    exifMode = new ExifModeCopyNothing();
  }

  protected EditorSaveSettings(Parcel in) {
    super(in);
    jpegQuality = in.readInt();
    int savePolicyInt = in.readInt();
    // -1 marks a null policy; other values are ordinals, so reordering SavePolicy changes what
    // stored parcels mean.
    savePolicy = savePolicyInt != -1 ? SavePolicy.values()[savePolicyInt] : null;
    outputDirectory = in.readString();
    outputFilePrefix = in.readString();
    outputPath = in.readString();
    exifMode = in.readParcelable(ExifMode.class.getClassLoader());
  }


  public String getOutputPath() {
    // Example: with no folder and no prefix set the path is the public DCIM folder plus "/img_"
    // plus the current time in milliseconds plus ".jpg". Later calls return that same name until a
    // setter resets outputPath.
    if (outputPath == null) {

      String outputPathTemp = outputDirectory;
      if (outputPathTemp == null) {
        File storagePath =
            Environment.getExternalStoragePublicDirectory(Directory.DCIM.folderName);
        outputPathTemp = storagePath.getAbsolutePath();
      }

      String prefix = outputFilePrefix;
      if (prefix == null) {
        prefix = "img_";
      }

      File folder = new File(outputPathTemp);
      if (!folder.exists()) {
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
      }
      outputPathTemp = folder.getAbsolutePath();

      outputPath = outputPathTemp + "/" + prefix + System.currentTimeMillis() + ".jpg";
    } else {
      // Splits a cached path at the last slash: "/a/b/out.jpg" gives the name "out.jpg" and the
      // folder "/a/b", which is created if missing.
      String fileName =
          outputPath.substring(outputPath.lastIndexOf("/") + 1);

      File folder = new File(outputPath.substring(0, outputPath.length() - fileName.length() - 1));

      if (!folder.exists()) {
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
      }
    }

    return outputPath;
  }

  public ExifMode getExifMode() {
    return exifMode;
  }


  public int getJpegQuality() {
    return jpegQuality;
  }

  public EditorSaveSettings setSavePolicy(SavePolicy savePolicy) {
    this.savePolicy = savePolicy;
    return this;
  }

  public SavePolicy resolveSavePolicy() {
    if (getBoundState(EditorLoadSettings.class).isKeepSource()) {
      switch (savePolicy) {
        case RETURN_ALWAYS_ONLY_OUTPUT:
          // The upgraded policy is stored back into the field, so it stays after this call; the
          // keep-source policies pass through unchanged.
          savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT;
          break;
        case RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY:
          savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY;
          break;
      }
    }
    return savePolicy;
  }

  public EditorSaveSettings setOutputFile(Directory directory, String fileName) {
    File pictures = Environment.getExternalStoragePublicDirectory(directory.folderName);
    File dest = new File(pictures, fileName);
    // The file name is joined to the public directory and kept as the output folder; the file
    // inside it still gets the prefix-and-time name from getOutputPath.
    this.outputDirectory = dest.getAbsolutePath();
    // Clearing the cached path makes the next getOutputPath build a new one.
    outputPath = null;
    markEventChanged(Event.OUTPUT_PATH);
    return this;
  }

  public EditorSaveSettings setOutputFilePrefix(String prefix) {
    this.outputFilePrefix = prefix;
    outputPath = null;
    markEventChanged(Event.OUTPUT_PATH);
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(jpegQuality);
    dest.writeInt(savePolicy == null ? -1 : savePolicy.ordinal());
    dest.writeString(outputDirectory);
    dest.writeString(outputFilePrefix);
    dest.writeString(outputPath);
    dest.writeParcelable(this.exifMode, flags);
  }

  public static enum Event {
    OUTPUT_PATH,
    JPEG_QUALITY,
    CHANGE_SIZE,
  }

  public static enum SavePolicy {
    RETURN_ALWAYS_ONLY_OUTPUT,
    RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY,
    KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT,
    KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY
  }
}
