/*
 * Passes straight through to FileProvider.getUriForFile; the authority must name a FileProvider
 * the app declares, and ShareTest expects the package name plus ".provider".
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Gives a file in the app's files directory a content URI that another app can read once granted.
 */
public final class FileProviderWrapper {

  public static Uri getUriForFile(Context context, String authority, File file) {
    return FileProvider.getUriForFile(context, authority, file);
  }
}
