/*
 * Shows a swipeable, full-screen gallery of photos that ship as app assets, with one fragment per
 * page, and a toolbar menu and context menu for toggling captions, sharing, and setting the
 * current photo as wallpaper. A page position is one index shared by the file-name, title and
 * caption string arrays and by the asset path that getPhotoPath builds. Caption visibility is a
 * single activity-wide flag. It is saved across recreation and pushed to live pages through
 * refreshFragment and the adapter's map of weak fragment references. Setting a wallpaper first
 * checks storage-write permission. It then either exports the asset to the public Pictures folder
 * and offers it to other apps through an attach-data chooser, or streams the asset straight into
 * WallpaperManager. The wallpaperSetPending flag links that direct path to the wallpaper-changed
 * receiver, which shows the success toast.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery163863_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  /**
   * Static, so every instance of this activity shares one resolver; only isParentReachable uses
   * it.
   */
  private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int lastPosition = -1;
  private boolean restoreScrollPosition = true;
  /**
   * Evaluated once when the activity is constructed. When false, the wallpaper menu items are not
   * offered and every wallpaper method returns without doing anything.
   */
  private boolean canSetWallpaper = !WallpaperSupport.isUnsupported();
  private boolean canShare = true;
  private boolean captionsEnabledByDefault = true;
  /**
   * Set to 2 by setAsWallpaper before the rationale dialog's listener reads it, matching the only
   * request code that onRequestPermissionsResult handles itself.
   */
  private int permissionRequestCode;
  /**
   * True from the start of a direct WallpaperManager.setStream call until the wallpaper-changed
   * broadcast arrives or the stream fails. It lets the receiver tell this screen's own change
   * apart from others.
   */
  private boolean wallpaperSetPending = false;
  /**
   * The initializer only copies the default; onCreate and onRestoreInstanceState overwrite it from
   * saved state.
   */
  private boolean captionsVisible = captionsEnabledByDefault;
  private CaptionHelper captionHelper = null;
  /**
   * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of the
   * activity.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

  protected boolean isParentReachable() {
    return parentResolver.isReachable(this, "material");
  }

  protected boolean isDetailActivity() {
    return true;
  }

  protected boolean isToolbarEnabled() {
    return true;
  }

  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * Maps each of the two unpinned detail styles to its pinned counterpart and returns any other
   * style unchanged, so this screen never uses those two unpinned variants.
   */
  protected int getDetailOverridesResId() {
    int detailOptionsId = super.getDetailOverridesResId();

    if (detailOptionsId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (detailOptionsId == R.style.DetailOverrides_UnpinnedNoImage) {
      return R.style.DetailOverrides_PinnedNoImage;
    }

    return detailOptionsId;
  }

  public String[] getParentClassNamesArray() {
    Resources res = getResources();
    return res.getStringArray(R.array.activity_000_classes);
  }

  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery163863_activity_title);
  }

  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @SuppressWarnings("ConstantConditions")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery163863_activity_title);

    if (savedInstanceState != null) {
      // A missing key falls back to true, the same default onRestoreInstanceState uses.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    else {
      captionsVisible = captionsEnabledByDefault;
    }

    captionHelper = CaptionHelper.getInstance(this);

    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangeReceiver, filter);

    // The adapter must be attached before setCurrentItem below, or the pager would have no pages
    // to jump to.
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager)findViewById(R.id.pager);
    // Converts 16 dp to pixels for the gap between pages; for example, a display density of 2.0
    // gives a 32 px margin.
    pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    // The launching screen passes the tapped photo as the "index_position" extra. A missing extra
    // or -1 leaves the pager on page 0, and passing false jumps there without a scroll animation.
    if (restoreScrollPosition) {
      Bundle extras = getIntent().getExtras();
      int targetPosition = -1;
      if (extras != null) {
        targetPosition = extras.getInt("index_position", -1);
      }
      if (targetPosition != -1) {
        pager.setCurrentItem(targetPosition, false);
      }
    }

    // The same content ad slot is filled again by onDelayedAdLoad.
    AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangeReceiver);
  }

  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  /**
   * Copies the asset for this page in 1 KB chunks into the app's private files folder. The copy is
   * named with the current time in milliseconds plus the asset's extension; for example, a ".jpg"
   * asset copied at time 1700 becomes "1700.jpg". It is shared through a FileProvider content URI
   * with a read grant. Null means sharing is off, the page has no photo, or any step threw.
   */
  private Intent buildShareIntent(int position) {
    if (canShare) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      String picPath = getPhotoPath(position);
      String tempFileExtension;
      String tempImageFile = "";
      if (picPath != "") {
        // The extension keeps its leading dot because the substring starts at the last '.'.
        tempFileExtension = picPath.substring(picPath.lastIndexOf("."));
        tempImageFile = System.currentTimeMillis() + tempFileExtension;

        File sharedPicture = new File(getFilesDir(), tempImageFile);
        try {
          byte[] fileInBytes = new byte[1024];
          try (InputStream in = getAssets().open(picPath); FileOutputStream fos = new FileOutputStream(sharedPicture)) {
            int length = 0;
            while ((length = in.read(fileInBytes, 0, fileInBytes.length)) > 0) {
              fos.write(fileInBytes, 0, length);
            }
          }

          // The provider authority is the package name followed by ".provider".
          Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", sharedPicture);
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
          return shareIntent;
        }
        catch (Exception e) {
          // Return null if we can't attach the photo.
        }
      }
    }

    return null;
  }

  /**
   * Wraps the share intent in a system chooser titled share_using. A null from buildShareIntent
   * passes straight through, so callers need only one null check.
   */
  private Intent createShareChooser(int position) {
    if (canShare) {
      Intent shareIntent = buildShareIntent(position);
      if (shareIntent != null) {
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return null;
  }

  /**
   * Turns a page index into an asset path by prefixing the gallery's asset folder. A negative or
   * out-of-range index gives "", which every caller treats as "no photo".
   */
  private String getPhotoPath(int position) {
    Resources res = getResources();
    String[] photoFilenames = res.getStringArray(R.array.Gallery163863_photo_files);
    String photoPath = "";

    if ((position >= 0) && (position < photoFilenames.length) && photoFilenames[position] != "") {
      photoPath = "Gallery163863/gallery_837868_724619_163863/" + photoFilenames[position];
    }
    return photoPath;
  }

  /**
   * The bounds check lets callers pass position + 1 on the last page without effect.
   * instantiateItem hands back the page's existing fragment, or creates one through getItem.
   */
  private void refreshFragment(int targetPosition, boolean isCaptionVisible, boolean isAnimateCaption) {
    if ((targetPosition >= 0) && (targetPosition < pagerAdapter.getCount())) {
      PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, targetPosition);
      if (fragment != null) {
        fragment.showCaption(isCaptionVisible, isAnimateCaption);
      }
    }
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset) {
    // While dragging, two pages can be on screen: the one at position and the one sliding in at
    // position + 1. Both get the current caption state without animation.
    refreshFragment(position, captionsVisible, false);
    refreshFragment(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position) {
    pager.currentView = null;
    refreshFragment(position, captionsVisible, false);
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  /**
   * Items for disabled features are removed after inflating. The share action is added in code
   * instead, always shown in the toolbar with its own icon.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (captionsEnabledByDefault == false) {
        menu.removeItem(R.id.captions);
      }
      if (canSetWallpaper == false) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (canShare) {
      MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.captions: {
        // The flag flips first so that both the animated refresh of the current page and the
        // instant update of the other pages use the new value.
        captionsVisible = !captionsVisible;
        int currentItem = pager.getCurrentItem();
        refreshFragment(currentItem, captionsVisible, true);

        // Set all the other fragment's captions to match
        for (int index = 0; index < pagerAdapter.getCount(); index++) {
          Fragment cachedFragment = null;
          // Positions whose fragments were destroyed or never created have a cleared reference or
          // no entry and are skipped. Such pages read the flag in getItem or onPageScrolled when
          // they appear again.
          WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(index);
          if (ref != null) {
            cachedFragment = ref.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
          if ((index != currentItem) && (fragment != null)) {
            fragment.showCaption(captionsVisible, false);
          }
        }
      }
      return true;

      case R.id.set_as_wallpaper: {
        setAsWallpaper();
      }
      return true;

      case R.id.share: {
        Intent shareIntent = createShareChooser(pager.getCurrentItem());
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
        return true;
      }

      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  /**
   * The attach-data path writes a copy into public storage, so write permission is checked first.
   * If it is granted, the wallpaper is applied at once. Otherwise the permission is requested,
   * after an explanation dialog when the system says one should be shown, and
   * onRequestPermissionsResult resumes the work with request code 2.
   */
  private void setAsWallpaper() {
    permissionRequestCode = 2;

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      applyWallpaper(pager.getCurrentItem());
    }
    else {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionDialog(getString(R.string.file_save_permission_request),
          new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                // Only the positive button requests permission; the negative button shares this
                // listener and does nothing.
                ActivityCompat.requestPermissions(Gallery163863_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
              }
            }
          }
        );
      }
      else {
        // No explanation needed, we can request the permission.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    }
  }

  /**
   * One listener serves both buttons; its which argument tells them apart.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
    builder.setMessage(message)
      .setPositiveButton(onClickListener)
      .setNegativeButton(onClickListener);
    builder.create().show();
  }

  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaper(pager.getCurrentItem());
        }
      }
      break;

      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      } break;
    }
  }


  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);

    if (canSetWallpaper) {
      menu.add(Menu.FIRST, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if (canShare) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    Intent shareIntent;
    int currentPosition = pager.getCurrentItem();

    // Only a current position other than -1 is handled here; the -1 case goes to the superclass.
    if (currentPosition != -1) {
      switch (item.getGroupId()) {
        case Menu.FIRST:
          if (canSetWallpaper) {
            setAsWallpaper();
          }
          break;

        case 2:
          break;

        case 3:
          if (canShare) {
            shareIntent = createShareChooser(currentPosition);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;

        default:
          return super.onContextItemSelected(item);
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  /**
   * On GINGERBREAD or newer, or when the fallback prefers a chooser, the work goes to
   * attachAsWallpaper. Otherwise the asset is streamed straight into WallpaperManager. The pending
   * flag is raised before the stream so the receiver's toast covers this change; an IOException
   * lowers it again and shows the failure toast.
   */
  private void applyWallpaper(final int position) {
    if (canSetWallpaper) {
      if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) || WallpaperFallback.prefersChooser()) {
        attachAsWallpaper(position);
      }
      else {
        String sourcePhotoPath = getPhotoPath(position);

        if (sourcePhotoPath != "") {
          try {
            wallpaperSetPending = true;

            try (InputStream ims = this.getResources().getAssets().open(sourcePhotoPath)) {
              // Use the Wallpaper Manager to set the Wallpaper
              WallpaperManager wm = WallpaperManager.getInstance(this);
              wm.setStream(ims);
            }
            getActivityTitleForAnalytics();
          }
          catch (IOException e) {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Exports a public copy of the photo and finds or creates its MediaStore row. It then opens an
   * ACTION_ATTACH_DATA chooser with read and write grants so the picked app can open the image. If
   * no activity can take the intent, it uses WallpaperFallback when available, and otherwise sets
   * the wallpaper directly, as applyWallpaper does on older systems.
   */
  private void attachAsWallpaper(final int position) {
    if (canSetWallpaper) {
      String sourcePhotoPath = getPhotoPath(position);
      if (sourcePhotoPath != "") {
        Uri uri = exportImage(position, canSetWallpaper);
        Uri newPhotoUri;
        if (uri == null) {
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }

        newPhotoUri = findMediaUri(this, new File(uri.getPath()));
        if (newPhotoUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(newPhotoUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent openInChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // NEW_TASK lets the chosen app start in its own task.
          openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();

          try {
            startActivity(openInChooser);
            return;
          }
          catch (ActivityNotFoundException e) {
            if (WallpaperFallback.isAvailable()) {
              WallpaperFallback.show(this);
            }
            else {
              try {
                if (sourcePhotoPath != "") {
                  try {
                    wallpaperSetPending = true;

                    try (InputStream ims = this.getResources().getAssets().open(sourcePhotoPath)) {
                      // Use the Wallpaper Manager to set the Wallpaper
                      WallpaperManager wm = WallpaperManager.getInstance(this);
                      wm.setStream(ims);
                    }
                    getActivityTitleForAnalytics();
                  }
                  catch (IOException ioe) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              }
              catch (NullPointerException e1) {
              }
            }
          }
        }
      }
    }
  }

  private static Uri findMediaUri(Context context, File file) {
    final String path = file.getAbsolutePath();

    Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
    if (c != null && c.moveToFirst()) {
      int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
      c.close();
      Uri baseUri = Uri.parse("content://media/external/images/media");

      return Uri.withAppendedPath(baseUri, String.valueOf(id));
    }
    if (c != null) {
      c.close();
    }

    if (file.exists()) {
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, path);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    return null;
  }

  private Uri exportImage(final int position, final boolean isForWallpaper) {
    Uri exportArtUri;
    File exportDst = null;
    String exportArtPath;
    final String fileName;
    String extension;
    final String newExportedImagePathPrefix;

    final String sourcePhotoPath = this.getPhotoPath(position);

    if (sourcePhotoPath != "") {
      Uri fileUri = Uri.parse(sourcePhotoPath);

      if (fileUri != null) {
        fileName = fileUri.getLastPathSegment();
        extension = fileName.substring(fileName.lastIndexOf("."));

        if (isForWallpaper) {
          if (fileName == null || "".equals(fileName)) {
            newExportedImagePathPrefix = "wallpaper";
            extension = ".jpg";
          }
          else {
            newExportedImagePathPrefix = "wallpaper";
            extension = fileName.substring(fileName.lastIndexOf("."));
          }
        }
        else {
          if (fileName == null || "".equals(fileName)) {
            newExportedImagePathPrefix = "image";
            extension = ".jpg";
          }
          else {
            newExportedImagePathPrefix = fileName;
          }
        }

        File exportDir;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
          exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Music Wallpaper 2019");
        }
        else {
          exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Music Wallpaper 2019");
        }
        // Creates the whole folder chain the first time anything is exported.
        if (!exportDir.exists()) {
          exportDir.mkdirs();
        }

        exportArtPath = exportDir.getAbsolutePath();
        if (exportArtPath != null) {
          exportArtPath = uniqueFileUri(exportArtPath, newExportedImagePathPrefix, extension);
        }

        if (exportArtPath != null) {
          exportArtUri = Uri.parse(exportArtPath);
          if (exportArtUri != null) {
            exportDst = new File(exportArtUri.getPath());
          }
        }
        else {
          exportArtUri = null;
        }

        if (exportDst != null) {
          try {
            // AssetManager.openFd only works for assets stored uncompressed, so the photo assets
            // must be packaged that way. A failed copy is logged and returns null.
            copyStream(getResources().getAssets().openFd(sourcePhotoPath), exportDst);
            // Asks the media scanner to index the new file. If findMediaUri runs before a row
            // exists, it inserts one itself.
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportArtUri));
          }
          catch (IOException e) {
            e.printStackTrace();
            return null;
          }
        }
        return exportArtUri;
      }
    }

    return null;
  }

  private static final String uniqueFileUri(String exportDirPath, String filename, String extension) {
    String uniqueFilename = filename + extension;
    File uniqueFile = new File(exportDirPath, uniqueFilename);
    int index = 0;

    while (uniqueFile.exists()) {
      uniqueFilename = filename + ++index + extension;
      uniqueFile = new File(exportDirPath, uniqueFilename);
    }
    return "file://" + exportDirPath + File.separator + uniqueFilename;
  }

  /**
   * Copies in buffered 8 KB chunks until read returns -1. Any IOException is printed and rethrown
   * to the caller. The finally block closes the input stream before the output stream, and a
   * failure while closing is also printed and rethrown.
   */
  private static final void copyStream(AssetFileDescriptor src, File dst) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      byte[] buffer = new byte[8192];
      int readCount;
      in = new BufferedInputStream(src.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(dst));
      while ((readCount = in.read(buffer)) != -1) {
        out.write(buffer, 0, readCount);
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException e) {
          e.printStackTrace();
          throw e;
        }
      }
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException e) {
          e.printStackTrace();
          throw e;
        }
      }
    }
  }

  /**
   * Builds one PhotoViewerFragment per photo from three parallel string arrays. It keeps weak
   * references to live pages keyed by position, so the activity can reach them without keeping
   * them in memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Entries are never removed; destroyItem clears a reference, and instantiateItem replaces it.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final int getCount() {
      // The page count is the length of the file-name array, read from resources on every call.
      return getResources().getStringArray(R.array.Gallery163863_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      String[] photoFilenames, photoTitles, photoCaptions;
      String photoFilename, photoTitle, photoCaption;

      Resources res = getResources();
      if (res != null) {
        photoFilenames = res.getStringArray(R.array.Gallery163863_photo_files);
        photoTitles = res.getStringArray(R.array.Gallery163863_photo_titles);
        photoCaptions = res.getStringArray(R.array.Gallery163863_photo_captions);

        if ((photoFilenames != null) && (photoTitles != null) && (photoCaptions != null)) {
          photoFilename = "Gallery163863/gallery_837868_724619_163863/" + photoFilenames[position];
          photoTitle = photoTitles[position];
          photoCaption = photoCaptions[position];
          return PhotoViewerFragment.newInstance(photoFilename, photoTitle, photoCaption, captionsVisible, captionHelper);
        }
      }
      return null;
    }

    /**
     * Clearing the reference makes the caption toggle loop skip pages that no longer exist.
     */
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);

      WeakReference<Fragment> ref = fragmentRefs.get(position);
      if (ref != null) {
        ref.clear();
      }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment frag = (PhotoViewerFragment)obj;
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        if (ref != null) {
          ref.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(frag));
      }
      return obj;
    }
  }

  /**
   * Stores the caption flag under "CaptionState", which onCreate and onRestoreInstanceState read
   * back.
   */
  @SuppressWarnings("CheckResult")
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      savedInstanceState.putBoolean("CaptionState", captionsVisible);
    }
  }

  @SuppressWarnings("CheckResult")
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // The flag is read back before super restores the rest of the state, defaulting to true like
    // onCreate.
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  /**
   * These lifecycle overrides only delegate to the superclass.
   */
  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Reacts to every system wallpaper-changed broadcast but shows success only while this
   * activity's direct setStream is pending. Changes made through the chooser or by other apps show
   * nothing here, and clearing the flag stops repeat toasts.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver {
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }
}
