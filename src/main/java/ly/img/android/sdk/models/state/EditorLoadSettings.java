/*
 * Holds the source image path for the editor and loads facts about it off the main thread. Setting
 * the path or the show state becoming ready triggers loadImageInfo, which reads the image bounds
 * and rotation on a worker thread, stores a rotated width and height, and posts SOURCE_IMAGE_INFO
 * on the main thread. preloadPreviewImage decodes a small preview into a static bitmap shared by
 * every instance and posts PREVIEW_IMAGE_READY. Only the path and keep flag are parceled; size and
 * rotation are loaded again.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.ImgLySdk;
import ly.img.android.sdk.models.state.manager.OnMultipleStateEvents;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.utils.BitmapFactoryUtils;
import ly.img.android.sdk.utils.ThreadUtils;

public class EditorLoadSettings extends Settings<EditorLoadSettings.Event> {
  public static final Parcelable.Creator<EditorLoadSettings> CREATOR =
      new Parcelable.Creator<EditorLoadSettings>() {
        public EditorLoadSettings createFromParcel(Parcel source) {
          return new EditorLoadSettings(source);
        }

        public EditorLoadSettings[] newArray(int size) {
          return new EditorLoadSettings[size];
        }
      };
  /**
   * Static, so it is shared across instances; reads and writes both lock on the EditorLoadSettings
   * class.
   */
  private static Bitmap previewBitmap;
  @RevertibleField
  private String sourcePath = null;
  private int sourceRotation = 0;
  /**
   * -1 until the bounds are loaded, which keeps hasValidSize false.
   */
  private int imageWidth = -1;
  private int imageHeight = -1;
  private boolean infoLoading = false;
  private boolean keepSource = true;

  public EditorLoadSettings() {
    super(Event.class);
  }

  protected EditorLoadSettings(Parcel in) {
    super(in);
    sourcePath = in.readString();
    keepSource = in.readByte() != 0;
  }

  public synchronized static Bitmap getPreviewBitmap() {
    return previewBitmap;
  }

  public String getSourcePath() {
    return sourcePath;
  }

  public EditorLoadSettings setSourcePath(String sourcePath, boolean keep) {
    this.keepSource = keep;
    this.sourcePath = sourcePath;
    markEventChanged(Event.SOURCE_IMAGE);
    return this;
  }

  /**
   * Id 2 is SOURCE_IMAGE here, and id 3 of EditorShowState is IS_READY, so loading waits for both
   * a path and a ready editor.
   */
  @OnMultipleStateEvents({
      @OnStateEvent(stateClass = EditorLoadSettings.class, eventIds = 2),
      @OnStateEvent(stateClass = EditorShowState.class, eventIds = 3),
  })
  synchronized protected void loadImageInfo(EditorShowState showState) {
    if (sourcePath == null || !showState.isReady() || infoLoading) {
      return;
    }
    // Blocks a second load while one is running; a path changed meanwhile is loaded after it.
    infoLoading = true;
    // Captured so the worker reads one fixed path even if sourcePath changes while it runs.
    final String path = sourcePath;

    ThreadUtils.runOnWorkerThread("imageSourcePathLoad", ThreadUtils.PRIORITY.MAX_PRIORITY,
        new ThreadUtils.WorkerThreadRunnable() {
          @Override
          public void run() {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only outWidth and outHeight; no pixels are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int rotation = BitmapFactoryUtils.getImageRotation(path);

            synchronized (EditorLoadSettings.this) {
              sourceRotation = rotation;
              // Example: a 4000x3000 file with rotation 90 gives 90 % 180 = 90, so it is stored as
              // 3000x4000; rotation 180 keeps 4000x3000.
              boolean needRotation = sourceRotation % 180 != 0;
              imageWidth = needRotation ? options.outHeight : options.outWidth;
              imageHeight = needRotation ? options.outWidth : options.outHeight;
              infoLoading = false;
            }
            runOnMainThread(new ThreadUtils.MainThreadRunnable() {
              @Override
              public void run() {
                markEventChanged(Event.SOURCE_IMAGE_INFO);
                // A path set while this load ran is loaded now, since the busy flag made that call
                // return early.
                if (!path.equals(sourcePath)) {
                  loadImageInfo(getBoundState(EditorShowState.class));
                }
              }
            });
          }
        });
  }

  public int getSourceRotation() {
    return sourceRotation;
  }

  public int getImageWidth() {
    return imageWidth;
  }

  public boolean hasValidSize() {
    return imageWidth > 0 && imageHeight > 0;
  }

  public int getImageHeight() {
    return imageHeight;
  }

  @OnStateEvent(stateClass = EditorLoadSettings.class, eventIds = 2)
  synchronized protected void preloadPreviewImage() {
    ThreadUtils.runOnWorkerThread("PreviewImageLoader", ThreadUtils.PRIORITY.MIN_PRIORITY,
        new ThreadUtils.WorkerThreadRunnable() {
          @Override
          public void run() {
            // Target size of 64 density-independent pixels; at density 2 that is 128.
            int intSize = (int) (64f * ImgLySdk.getAppResources().getDisplayMetrics().density);
            Bitmap bitmap = BitmapFactoryUtils.decodeFile(
                sourcePath,
                intSize,
                true
            );
            synchronized (EditorLoadSettings.class) {
              previewBitmap = bitmap;
            }
            runOnMainThread(new ThreadUtils.MainThreadRunnable() {
              @Override
              public void run() {
                markEventChanged(Event.PREVIEW_IMAGE_READY);
              }
            });
          }
        });
  }

  public boolean isKeepSource() {
    return keepSource;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(sourcePath);
    // Written as a byte, 1 for true, and read back as any non-zero byte.
    dest.writeByte(keepSource ? (byte) 1 : (byte) 0);
  }


  public static enum Event {
    STATE_REVERTED,
    STATE_INVALID,
    SOURCE_IMAGE,
    SOURCE_IMAGE_INFO,
    PREVIEW_IMAGE_READY
  }
}
