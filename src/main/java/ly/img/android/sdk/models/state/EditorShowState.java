/*
 * Holds the editor view size, the image rect fitted into that view, and whether the editor is
 * ready. The image rect is recomputed when the view size changes or when EditorLoadSettings
 * reports the image size, and each recomputation sends IMAGE_RECT, which CropSettings listens to.
 * The rect stays null until both a valid image size and a view size exist.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Rect;

import ly.img.android.sdk.models.chunk.RectI;
import ly.img.android.sdk.models.state.manager.OnMultipleStateEvents;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.StateObservable;

public class EditorShowState extends StateObservable<EditorShowState.Event> {
  /**
   * -1 means no size has been set yet; zero already counts as set.
   */
  private int viewWidth = -1;
  private int viewHeight = -1;
  private Rect imageRect;
  private boolean ready = false;

  public EditorShowState() {
    super(Event.class);
  }

  public EditorShowState setViewSize(int width, int height) {
    this.viewWidth = width;
    this.viewHeight = height;
    markEventChanged(Event.CHANGE_SIZE);
    return this;
  }

  public int getViewHeight() {
    return viewHeight;
  }

  public void setReady() {
    this.ready = true;
    markEventChanged(Event.IS_READY);
  }

  public boolean isReady() {
    return ready;
  }

  public int getViewWidth() {
    return viewWidth;
  }

  /**
   * Id 1 is CHANGE_SIZE here; id 3 of EditorLoadSettings is SOURCE_IMAGE_INFO.
   */
  @OnMultipleStateEvents({
      @OnStateEvent(stateClass = EditorShowState.class, eventIds = 1),
      @OnStateEvent(stateClass = EditorLoadSettings.class, eventIds = 3),
  })
  protected void invalidateImageRect(EditorLoadSettings loadSettings) {
    if (loadSettings.hasValidSize() && viewWidth > -1 && viewHeight > -1) {
      // Fits the image size inside the view size and rounds the result to whole pixels.
      imageRect = RectI.fitInside(loadSettings.getImageWidth(),
          loadSettings.getImageHeight(), viewWidth, viewHeight).getRounded();

      markEventChanged(Event.IMAGE_RECT);
    }
  }

  public Rect getImageRect() {
    return imageRect;
  }

  public Rect getViewRect() {
    // Built new on each call from the stored size, with its origin at zero.
    return new Rect(0, 0, viewWidth, viewHeight);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static enum Event {
    STATE_INVALID, CHANGE_SIZE, IMAGE_RECT, IS_READY
  }
}
