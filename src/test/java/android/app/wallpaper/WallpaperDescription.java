package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in a method signature,
 * which the SDK 35 jar lacks; without it the shadow can't load and no wallpaper can be set.
 */
public final class WallpaperDescription {
}
