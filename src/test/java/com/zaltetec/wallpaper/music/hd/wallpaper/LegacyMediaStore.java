/*
 * A fake images provider registered under the MediaStore authority: insert appends a path and
 * returns its one-based id, and query looks a path up by its first selection argument. Row ids
 * equal the list index plus one, which WallpaperTest compares against the URI offered for setting.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The images table of a device's MediaStore as an app with legacy storage sees it: rows are found
 * and inserted by their file path (_data), which Robolectric's own media provider refuses.
 */
final class LegacyMediaStore extends ContentProvider {
  /**
   * Index i holds row id i + 1; WallpaperTest reads it.
   */
  final List<String> paths = new ArrayList<>();

  static LegacyMediaStore install() {
    return Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
    // A missing path gives indexOf -1, so id 0 and an empty cursor; a duplicate path finds its
    // first row.
    int id = paths.indexOf(selectionArgs[0]) + 1;
    if (id > 0) {
      rows.addRow(new Object[] {id});
    }
    return rows;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    paths.add(values.getAsString(MediaStore.Images.Media.DATA));
    // After the third insert, size 3 makes the URI end in /3.
    return ContentUris.withAppendedId(uri, paths.size());
  }

  @Override
  public String getType(Uri uri) {
    return "image/jpeg";
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }
}
