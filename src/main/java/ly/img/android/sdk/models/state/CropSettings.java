/*
 * Keeps the crop rectangle, the chosen aspect ratio and a temporary zoom of the crop for the
 * editor, and takes part in the state handler's event system. When the image rect is laid out,
 * onImageRectEvent picks an aspect that fits the image, may open the crop tool, and saves a
 * checkpoint. Zooming goes through ScaleContext: getScaleValues caches the current rect, zoomAt
 * stores a new scale and translation, getCurrentRelativeRect derives the shown rect from them, and
 * resetCrop commits that rect through setCropRect, which clears the cache. The parcel constructor
 * reads fields in exactly the order writeToParcel writes them.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import ly.img.android.sdk.cropper.cropwindow.CropRect.CropRect;
import ly.img.android.sdk.models.chunk.RelativeRect;
import ly.img.android.sdk.models.config.AbstractConfig.AspectConfigInterface;
import ly.img.android.sdk.models.config.AbstractConfig.ToolConfigInterface;
import ly.img.android.sdk.models.constant.ForceCrop;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.tools.CropEditorTool;

import static java.lang.Math.abs;
import static java.math.BigDecimal.ONE;

public class CropSettings extends Settings<CropSettings.Event> {
  public static final Parcelable.Creator<CropSettings> CREATOR =
      new Parcelable.Creator<CropSettings>() {
        public CropSettings createFromParcel(Parcel source) {
          return new CropSettings(source);
        }

        public CropSettings[] newArray(int size) {
          return new CropSettings[size];
        }
      };
  @RevertibleField
  private AspectConfigInterface aspectConfig = null;
  @RevertibleField(deepCopy = true)
  private CropRect cropRect = new CropRect();
  /**
   * Null until zoomAt sets them; getCurrentRelativeRect applies a translation only when both are
   * non-null.
   */
  private BigDecimal translateX = null;
  private BigDecimal translateY = null;
  /**
   * Scale factor for the cached rect, clamped by zoomAt to 0.1..1 and reset by setCropRect to the
   * longer side of the committed rect.
   */
  private BigDecimal scale = ONE;
  private ForceCrop forceCrop = ForceCrop.SHOW_WHEN_CROP_UNMATCHED;
  /**
   * Snapshot taken by ScaleContext.getScaleValues; while non-null, getCurrentRelativeRect derives
   * the rect from it instead of from cropRect, and setCropRect sets it back to null. It is not
   * written to the parcel.
   */
  private RelativeRect cachedRect = null;
  @RevertibleField
  private int orientation;

  public CropSettings() {
    super(Event.class);
    // A new instance starts with the crop rect flagged as changed, so listeners read it once.
    markEventChanged(Event.CROP_RECT);
  }

  protected CropSettings(Parcel in) {
    super(in);
    orientation = in.readInt();
    aspectConfig = in.readParcelable(AspectConfigInterface.class.getClassLoader());
    cropRect = in.readParcelable(CropRect.class.getClassLoader());
    translateX = (BigDecimal) in.readSerializable();
    translateY = (BigDecimal) in.readSerializable();
    scale = (BigDecimal) in.readSerializable();
    // forceCrop is stored by enum name, so renaming a constant breaks restoring old parcels.
    forceCrop = ForceCrop.valueOf(in.readString());
  }

  @Override
  protected void bindToHandler(StateHandler stateHandler) {
    super.bindToHandler(stateHandler);
    ImgLyConfig imgLyConfig = stateHandler.getOrCreateState(ImgLyConfig.class);
    // Expects the aspect config list to hold at least one entry. The first entry is the default
    // until an image rect event picks a better match; an aspect restored from a parcel or chosen
    // at register time is kept.
    if (aspectConfig == null) {
      aspectConfig = imgLyConfig.getAspectConfigs().get(0);
    }
  }

  public AspectConfigInterface getAspectConfig() {
    return aspectConfig;
  }

  /**
   * Needs a bound handler: the orientation in effect when the aspect is chosen is read from
   * OrientationSettings and stored with the aspect.
   */
  public CropSettings setAspectConfig(AspectConfigInterface config) {
    this.aspectConfig = config;
    OrientationSettings boundState = getBoundState(OrientationSettings.class);
    orientation = boundState.getOrientation();

    markEventChanged(Event.ASPECT);
    return this;
  }

  public CropRect getCropRect() {
    return cropRect;
  }

  /**
   * Id 2 is the position of IMAGE_RECT in EditorShowState.Event.
   */
  @OnStateEvent(stateClass = EditorShowState.class, eventIds = 2)
  protected void onImageRectEvent(
      final EditorShowState editorShowState,
      EditorMenuState menuState,
      ImgLyConfig config
  ) {
    cropRect.setViewRects(editorShowState.getViewRect(), editorShowState.getImageRect());

    Rect imageRect = editorShowState.getImageRect();
    // Example: an 800x600 image rect gives 1.333, which is above 1, so the landscape aspect is
    // asked for first.
    float ratio = (float) imageRect.width() / (float) imageRect.height();

    AspectConfigInterface matchingAspect = null;
    if (ratio > 1f) {
      matchingAspect = config.getLandscapeAspect();
    }
    else {
      matchingAspect = config.getPortraitAspect();
    }

    if (matchingAspect == null) {
      // Starts at 2, so only aspects whose ratio is within 2 of the image ratio can be picked
      // here. Example: for 1.333 with aspects 1.0 and 1.5 the diffs are 0.333 and 0.167, so 1.5
      // wins.
      float matchingDiff = 2f;
      for (AspectConfigInterface aspectConfig : config.getAspectConfigs()) {
        // A free-crop entry ends the search at once and wins over any closer fixed ratio that
        // comes after it.
        if (aspectConfig.isFreeCrop()) {
          matchingAspect = aspectConfig;
          break;
        }

        float diff = abs(aspectConfig.getAspectRatio() - ratio);
        if (diff < matchingDiff) {
          matchingAspect = aspectConfig;
          matchingDiff = diff;
        }
      }
    }

    if (matchingAspect == null) {
      // Reached when no configured aspect was close enough; falls back to the first entry.
      matchingAspect = config.getAspectConfigs().get(0);
    }

    float diff = abs(matchingAspect.getAspectRatio() - ratio);

    setAspectConfig(matchingAspect);


    // Example: image ratio 1.333 against a 1.5 aspect gives a diff of 0.167, above the 0.01
    // tolerance, so with SHOW_WHEN_CROP_UNMATCHED the crop tool is opened; free crop never forces
    // it.
    if (forceCrop == ForceCrop.SHOW_ALWAYS ||
        (forceCrop == ForceCrop.SHOW_WHEN_CROP_UNMATCHED && !matchingAspect.isFreeCrop() && diff > 0.01)) {
      CropEditorTool tool = null;
      // The loop does not break, so the last CropEditorTool in the tool list is the one opened.
      for (ToolConfigInterface toolConfigInterface : config.getTools()) {
        if (toolConfigInterface instanceof CropEditorTool) {
          tool = (CropEditorTool) toolConfigInterface;
        }
      }
      if (tool != null) {
        menuState.setTool(tool);
      }
    }

    // The checkpoint is taken after setAspectConfig, so the auto-picked aspect becomes part of the
    // saved state.
    saveCheckpoint();
    invalidate();
  }

  public RelativeRect getCropRelativeRect() {
    return cropRect.getRelativeRect();
  }

  /**
   * Returns an empty RectF until EditorShowState has computed an image rect.
   */
  public RectF getScaledCropRect() {
    EditorShowState boundState = getBoundState(EditorShowState.class);
    Rect imageRect = boundState.getImageRect();
    if (imageRect != null) {
      return getCurrentRelativeRect().toRectF(imageRect);
    } else {
      return new RectF();
    }
  }

  public RectF getOriginScaledCropRect() {
    EditorShowState boundState = getBoundState(EditorShowState.class);
    Rect imageRect = boundState.getImageRect();
    if (imageRect != null) {
      // Works on a copy so moving it to the origin does not change the rect held by
      // EditorShowState; the result is in image coordinates rather than view coordinates.
      imageRect = new Rect(imageRect);
      imageRect.offsetTo(0, 0);
      return getCurrentRelativeRect().toRectF(imageRect);
    } else {
      return new RectF();
    }
  }

  protected RelativeRect getCurrentRelativeRect() {
    RelativeRect relativeRect;

    if (cachedRect == null) {
      relativeRect = cropRect.getRelativeRect();
    } else {
      relativeRect = new RelativeRect(cachedRect);
      // Example: a cached rect of 0.5 by 0.4 with scale 0.25 gives maxSide 0.5 and a factor of
      // 0.25 / 0.5 = 0.5 passed to scale. A zero-sized cached rect skips both scaling and
      // translation.
      BigDecimal maxSide = relativeRect.getWidth().max(relativeRect.getHeight());
      if (RelativeRect.Is.of(maxSide).isGreaterThan(RelativeRect.ZERO)) {
        relativeRect.scale(scale.divide(maxSide, RelativeRect.DECIMAL_CONTEXT));

        if (translateX != null && translateY != null) {
          relativeRect.translate(translateX, translateY);
        }
      }
    }
    return relativeRect;
  }

  public ScaleContext createScaleContext(Rect scaleRect) {
    return new ScaleContext(scaleRect);
  }

  protected void setTranslation(BigDecimal newTranslateX, BigDecimal newTranslateY,
                                BigDecimal newScale) {

    translateX = newTranslateX;
    translateY = newTranslateY;
    scale = newScale;

    markEventChanged(Event.CROP_RECT_TRANSLATE);
  }

  /**
   * Commits a rect and leaves zoom mode: the cache and translation are cleared, so
   * getCurrentRelativeRect reads cropRect again.
   */
  protected void setCropRect(RelativeRect currentRelativeRect) {
    cropRect.setRelativeRect(currentRelativeRect);
    cachedRect = null;

    translateX = null;
    translateY = null;
    scale = currentRelativeRect.getWidth().max(currentRelativeRect.getHeight());

    markEventChanged(Event.CROP_RECT);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(orientation);
    dest.writeParcelable(aspectConfig, flags);
    dest.writeParcelable(cropRect, flags);
    dest.writeSerializable(translateX);
    dest.writeSerializable(translateY);
    dest.writeSerializable(scale);
    dest.writeString(forceCrop.name());
  }


  public static enum Event {
    STATE_REVERTED,
    STATE_INVALID,
    ASPECT,
    CROP_RECT,
    CROP_RECT_TRANSLATE,
  }

  public class ScaleContext {
    private final Rect rect;

    public ScaleContext(Rect scaleRect) {
      this.rect = scaleRect;
    }

    public float[] getScaleValues() {
      // Caches the rect here; from now on getCurrentRelativeRect works from this snapshot until
      // resetCrop.
      cachedRect = cropRect.getRelativeRect();
      // Returns left and top in pixels of the scale rect plus the longer relative side. Example:
      // left 0.25, rect width 400 and rect.left 100 give 0.25 * 400 + 100 = 200.
      return new float[]{
          cachedRect.getLeft()
              .multiply(new BigDecimal(rect.width()))
              .add(new BigDecimal(rect.left)).floatValue(),

          cachedRect.getTop().multiply(new BigDecimal(rect.height()))
              .add(new BigDecimal(rect.top)).floatValue(),

          cachedRect.getWidth().max(cachedRect.getHeight()).floatValue()
      };
    }

    /**
     * Builds the range a translation may take: origin at zero and extents of one minus the current
     * width and height.
     */
    private RelativeRect invertRelativeRect(RelativeRect rect) {
      BigDecimal width = RelativeRect.ONE.subtract(rect.getWidth());
      BigDecimal height = RelativeRect.ONE.subtract(rect.getHeight());
      return new RelativeRect(
          RelativeRect.ZERO,
          RelativeRect.ZERO,
          width,
          height,
          ONE);
    }

    public RectF zoomAt(float newX, float newY, float scale) {
      // Example: 1.5 is clamped to 1 and 0.05 to 0.1.
      if (scale > 1) {
        scale = 1;
      } else if (scale < 0.1f) {
        scale = 0.1f;
      }

      CropSettings.this.scale = new BigDecimal(scale);

      // Computed after the new scale is stored, so the bounds reflect the rect at the new zoom.
      RelativeRect bounds = invertRelativeRect(getCurrentRelativeRect());

      // Example: newX 300 with rect.left 100 and width 400 gives (300 - 100) / 400 = 0.5, then
      // clamped into the bounds.
      BigDecimal nx = new BigDecimal(newX).subtract(new BigDecimal(rect.left))
          .divide(new BigDecimal(rect.width()), RelativeRect.DECIMAL_CONTEXT)
          .max(bounds.getLeft());

      nx = nx.min(bounds.getRight());

      BigDecimal ny = new BigDecimal(newY).subtract(new BigDecimal(rect.top))
          .divide(new BigDecimal(rect.height()), RelativeRect.DECIMAL_CONTEXT)
          .max(bounds.getTop());

      ny = ny.min(bounds.getBottom());

      setTranslation(
          nx,
          ny,
          CropSettings.this.scale
      );

      return bounds.toRectF(rect);
    }

    public void resetCrop() {
      setCropRect(getCurrentRelativeRect());
    }
  }
}
