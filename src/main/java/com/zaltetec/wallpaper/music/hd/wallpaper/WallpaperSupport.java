/*
 * Compares the running API level with ECLAIR; WallpaperTest lowers SDK_INT below it to hide the
 * wallpaper item.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.os.Build;

/**
 * Whether this device can set a wallpaper at all.
 */
public final class WallpaperSupport {

  /** True where the platform has no WallpaperManager, which came with API 5. */
  public static boolean isUnsupported() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
  }
}
