/*
 * Opens the system wallpaper picker through a chooser, and toasts a failure when no activity can
 * take it.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * The way to a wallpaper when no app takes the photo: the system's wallpaper picker.
 */
public final class WallpaperFallback {

  /** The chooser is not preferred: below API 9 the photo is set directly. */
  public static boolean prefersChooser() {
    return false;
  }

  /** The system's wallpaper picker (ACTION_SET_WALLPAPER) exists at every API level. */
  public static boolean isAvailable() {
    return true;
  }

  public static void show(Activity activity) {
    // Same chooser title as the one WallpaperTest checks on the set-as chooser.
    Intent picker = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
      activity.getString(R.string.set_as_chooser_title));
    try {
      activity.startActivity(picker);
    }
    catch (ActivityNotFoundException e) {
      // Reached when nothing resolves the chooser; WallpaperTest forces this with checkActivities.
      Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }
  }
}
