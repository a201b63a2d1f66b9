/*
 * Stand-in for the Android support library's FileProvider: a read-only ContentProvider that serves
 * the files under the app's files directory as content://<authority>/<path in that directory>.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class FileProvider extends ContentProvider {

  /**
   * The library maps roots named in its paths XML, with the root's name as the first URI segment;
   * here the unnamed files directory is the only root.
   */
  public static Uri getUriForFile(Context context, String authority, File file) {
    String root = canonicalPath(context.getFilesDir()) + File.separator;
    String path = canonicalPath(file);
    if (!path.startsWith(root)) {
      throw new IllegalArgumentException("Not in the files directory: " + file);
    }
    return new Uri.Builder().scheme("content").authority(authority)
      .encodedPath(Uri.encode(path.substring(root.length()), "/")).build();
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // The library also opens files for writing.
    if (ParcelFileDescriptor.parseMode(mode) != ParcelFileDescriptor.MODE_READ_ONLY) {
      throw new SecurityException("Read-only provider, asked for mode " + mode);
    }
    File file = new File(getContext().getFilesDir(), uri.getPath());
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
  }

  @Override
  public String getType(Uri uri) {
    String type = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
    return type != null ? type : "application/octet-stream";
  }

  /** Serves files only: there are no rows to list. */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // The library answers with a cursor of the file's display name and size.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("Read-only provider");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Read-only provider");
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Read-only provider");
  }

  private static String canonicalPath(File file) {
    try {
      return file.getCanonicalPath();
    }
    catch (IOException e) {
      throw new IllegalArgumentException("Cannot resolve " + file, e);
    }
  }
}
