package android.app.wallpaper;

/** Robolectric's WallpaperManager shadow names this API 36 class; under sdk 35 it must exist. */
public final class WallpaperDescription {
}
