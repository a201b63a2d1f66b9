/*
 * Shows photos bundled in the app's assets in a swipeable pager, one fragment per photo, with a
 * caption toggle, sharing, and set-as-wallpaper actions in the options and context menus. The page
 * count and each page's asset path, title and caption come from three parallel string array
 * resources. The pager adapter keeps weak references to live fragments so caption visibility can
 * be pushed to them. Sharing copies the asset into internal storage and exposes it through a file
 * provider, while setting a wallpaper asks for external storage write permission first and then
 * either copies the asset into the public Pictures folder for a chooser or streams it straight to
 * the wallpaper manager. A broadcast receiver registered for the activity's lifetime reports
 * success when a wallpaper change arrives while a direct set is pending.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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

/**
 * Detail screen for the gallery; it listens to its own pager so caption state follows scrolling
 * and page selection.
 */
public class Gallery163867_Content extends AndromoActivity
  implements ViewPager.OnPageChangeListener
{
  @Override
  protected boolean isParentReachable()
  {
    // Delegates to the shared static resolver, passing this activity and the "material" key.
    return activityHelper.isReachable(this, "material");
  }
  
  @Override
  protected int getDetailOverridesResId()
  {
    // Swaps either unpinned detail style for its pinned counterpart, with or without a background
    // image; any other style id passes through unchanged.
    int id = super.getDetailOverridesResId();
    if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
    {
      id = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    if (id == R.style.DetailOverrides_UnpinnedNoImage)
    {
      id = R.style.DetailOverrides_PinnedNoImage;
    }
    return id;
  }
  
  @Override
  protected boolean isDetailActivity()
  {
    return true;
  }
  
  @Override
  public String[] getParentClassNamesArray()
  {
    // Candidate parent activity class names come from a string array resource.
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  
  /**
   * Static, so one resolver is shared by every instance of this activity.
   */
  private static ParentResolver activityHelper = new ParentResolver();
  
  PhotoViewPager pager;
  PhotoPagerAdapter pagerAdapter;
  
  int pendingPosition = -1;
  /**
   * Gates reading the starting page from the launch intent in onCreate.
   */
  private boolean restorePosition = true;
  /**
   * Computed once per instance; when false, the wallpaper menu items are hidden and both apply
   * methods return at once.
   */
  private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  /**
   * Set to 2 before a permission request so the rationale dialog's callback uses the same code
   * that onRequestPermissionsResult handles.
   */
  private int permissionRequestCode;
  /**
   * Registered in onCreate and unregistered in onDestroy, so it only lives while the activity
   * exists.
   */
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
  /**
   * True only between starting a direct setStream and either its failure or the next
   * wallpaper-changed broadcast, so the success toast shows at most once per set.
   */
  private boolean wallpaperSetPending = false;
  
  /**
   * Initial value only; onCreate and onRestoreInstanceState overwrite it from saved state.
   */
  private boolean captionsVisible = captionsEnabled;
  /**
   * Handed to every fragment the adapter creates.
   */
  private CaptionHelper captionSource = null;
  
  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery163867_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setToolbarTitle(R.string.Gallery163867_activity_title);
    
    if (savedInstanceState != null)
    {
      // Falls back to visible captions when the saved bundle lacks the key.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    else
    {
      captionsVisible = captionsEnabled;
    }
    
    // Must be obtained before the adapter creates pages, because getItem passes it to each new
    // fragment.
    captionSource = CaptionHelper.getInstance(this);
    
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
    // registered throws IllegalArgumentException.
    registerReceiver(wallpaperChangedReceiver, filter);
    
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager)findViewById(R.id.pager);
    
    // Converts 16 dp to pixels for this screen; at density 2.0 the gap between pages is 32 px.
    int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                                                     getResources().getDisplayMetrics());
    
    pager.setPageMargin(pageMargin);
    pager.setAdapter(pagerAdapter);
    // The activity itself receives scroll and selection callbacks so it can refresh captions.
    pager.setOnPageChangeListener(this);
    
    if (restorePosition)
    {
      int position = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null)
      {
        // A missing extra yields -1, which leaves the pager on its first page.
        position = extras.getInt("index_position", -1);
      }
      if (position != -1)
      {
        // do not wait for pager transition to finish
        pager.setCurrentItem(position, false /*smoothScroll*/);
      }
    }
    
    LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
    // onDelayedAdLoad repeats this same call into the same layout.
    AdLoader.load(this, layout, AdConfig.Placement.CONTENT);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    
    // Must match the registration made in onCreate.
    unregisterReceiver(wallpaperChangedReceiver);
  }
  
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    
    LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.load(this, layout, AdConfig.Placement.CONTENT);
  }
  
  private Intent createShareIntent(int position)
  {
    // Callers treat null as "nothing to share" and do nothing.
    if (!shareEnabled)
    {
      return null;
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*");
    // Out-of-range positions come back as an empty string.
    String photoFile = getPhotoFilePath(position);
    if (photoFile != "")
    {
      // Keeps the extension with its dot, e.g. ".jpg", and names the copy with the current time in
      // milliseconds so repeated shares get distinct files.
      String fileExt = photoFile.substring(photoFile.lastIndexOf("."));
      String tempFile = String.valueOf(System.currentTimeMillis()) + fileExt;
      // Each share writes a new copy into the app's internal files directory; nothing here deletes
      // it.
      File file = new File(getFilesDir(), tempFile);
      try
      {
        byte[] buf = new byte[1024];
        int n;
        // Copies in 1 KB chunks; try-with-resources closes both streams before the URI is built
        // from the finished file.
        try (InputStream in = getAssets().open(photoFile); OutputStream out = new FileOutputStream(file))
        {
          while ((n = in.read(buf, 0, 1024)) > 0)
            out.write(buf, 0, n);
        }
        // The authority is the package name plus ".provider" and must match a file provider
        // declared under that authority.
        Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                                                           getPackageName() +
              ".provider", file);
        // Lets the receiving app read the content URI without any storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        
        return shareIntent;
      }
      catch (Exception e)
      {
        return null;
      }
    }
    return null;
  }
  
  private Intent createShareChooser(int position)
  {
    if (!shareEnabled)
    {
      return null;
    }
    Intent intent = createShareIntent(position);
    if (intent != null)
    {
      // Wraps the send intent in a chooser titled with the share_using string.
      return Intent.createChooser(intent, getString(R.string.share_using));
    }
    return null;
  }
  
  private String getPhotoFilePath(int position)
  {
    Resources resources = getResources();
    // Maps a pager index to an asset path under the gallery folder; with 3 entries, position 3 or
    // -1 gives an empty string.
    String[] photoFiles = resources.getStringArray(R.array.Gallery163867_photo_files);
    return (position >= 0 && position < photoFiles.length && photoFiles[position] != "") ?
      ("Gallery163867/gallery_837868_724619_163867/" + photoFiles[position]) : "";
  }
  
  /**
   * Pushes caption visibility to the page at a position, ignoring positions outside the adapter's
   * range.
   */
  private void updateFragment(int position, boolean captionVisible, boolean animateCaptions)
  {
    if (position >= 0 && position < pagerAdapter.getCount())
    {
      // instantiateItem returns the fragment the adapter already holds for this position or builds
      // one through getItem, and it refreshes the weak-reference map as a side effect.
      PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
      if (fragment != null)
      {
        fragment.showCaption(captionVisible, animateCaptions);
      }
    }
  }
  
  @Override
  public final void onPageScrolled(int position, float positionOffset)
  {
    // While dragging, the page at position and the one to its right are both on screen, so both
    // get the current caption state without animation; position + 1 past the last page is rejected
    // by the range check.
    updateFragment(position, captionsVisible, false);
    updateFragment(position + 1, captionsVisible, false);
  }
  
  @Override
  public final void onPageSelected(int position)
  {
    // Clears currentView before the page's captions are refreshed.
    pager.currentView = null;
    // The newly selected page gets the current caption state without animation.
    updateFragment(position, captionsVisible, false);
  }
  
  @Override
  public final void onPageScrollStateChanged(int state)
  {
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The menu is inflated first, then items for disabled features are removed.
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    
    if (menu != null)
    {
      if (!captionsEnabled)
      {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled)
      {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    
    if (shareEnabled)
    {
      // The share item is added in code and pinned to the action bar with its icon.
      MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (item != null)
      {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      }
      
      if (item != null)
      {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.captions:
      {
        // Toggles the flag; the current page animates its caption and every other live page
        // switches instantly.
        captionsVisible = !captionsVisible;
        
        int position = pager.getCurrentItem();
        
        updateFragment(position, captionsVisible, true /*animate*/);
        
        // only fragments that are already alive are updated
        for (int i = 0; i < pagerAdapter.getCount(); i++)
        {
          if (i == position)
          {
            continue;
          }
          Fragment fragmentInstance = null;
          // References cleared by destroyItem or by garbage collection give null; those pages pick
          // up the flag when getItem recreates them.
          WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
          if (fragmentRef != null)
          {
            fragmentInstance = fragmentRef.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment)fragmentInstance;
          if (fragment != null)
          {
            fragment.showCaption(captionsVisible, false);
          }
        }
        
        return true;
      }
      case R.id.set_as_wallpaper:
      {
        // Goes through the permission check before anything is applied.
        setAsWallpaper();
        return true;
      }
      case R.id.share:
      {
        // Shares the page showing now; a null chooser is simply ignored.
        int position = pager.getCurrentItem();
        Intent intent = createShareChooser(position);
        if (intent != null)
        {
          startActivity(intent);
        }
        return true;
      }
    }
    // Unhandled items go to the base class.
    return super.onOptionsItemSelected(item);
  }
  
  private void setAsWallpaper()
  {
    // Request code 2 is the case handled in onRequestPermissionsResult.
    permissionRequestCode = 2;
    // Without the permission, either a rationale dialog or a direct request follows; with it, the
    // current page is applied at once.
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                              Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        // Only the positive button starts the request; the negative button leaves the dialog with
        // nothing requested.
        showConfirmDialog(getString(R.string.file_save_permission_request),
                          new DialogInterface.OnClickListener()
                          {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                              if (which == DialogInterface.BUTTON_POSITIVE)
                              {
                                ActivityCompat.requestPermissions(
                                  Gallery163867_Content.this,
                                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                  permissionRequestCode);
                              }
                            }
                          });
      }
      else
      {
        // Uses the same literal request code 2.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
    }
    else
    {
      applyWallpaper(pager.getCurrentItem());
    }
  }
  
  private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener)
  {
    // The same listener is attached to both buttons, so it must inspect which to tell them apart.
    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
    android.support.v7.app.AlertDialog alertDialog =
      dialogBuilder.setMessage(message).setPositiveButton(onClickListener).setNegativeButton(onClickListener).create();
    alertDialog.show();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
      case 2:
        // An empty result array means the request was interrupted; the wallpaper is applied, to
        // whatever page is current then, only when the first permission was granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          applyWallpaper(pager.getCurrentItem());
        }
        break;
      default:
        // Other request codes are forwarded to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    
    // Keep these group ids in sync with the switch statement below.
    if (wallpaperEnabled)
    {
      // Group 1 sets the wallpaper and group 3 shares; every item id is 0, so
      // onContextItemSelected dispatches on group id alone.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled)
    {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // The page current when the item is picked is the one acted on.
    int currentPosition = pager.getCurrentItem();
    if (currentPosition != -1)
    {
      switch (item.getGroupId())
      {
        case 1: // Set as wallpaper
          if (wallpaperEnabled)
          {
            setAsWallpaper();
          }
          return true;
        case 2:
          return true;
        case 3: // Share
          if (shareEnabled)
          {
            Intent intent = createShareChooser(currentPosition);
            if (intent != null)
            {
              startActivity(intent);
            }
          }
          return true;
      }
      // Groups other than the handled ones fall through to the base class.
      return super.onContextItemSelected(item);
    }
    return super.onContextItemSelected(item);
  }
  
  private void applyWallpaper(int position)
  {
    if (!wallpaperEnabled)
    {
      return;
    }
    // On API 9 and above, or when the fallback prefers a chooser, the image goes through the
    // set-as intent; otherwise it is streamed directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.prefersChooser())
    {
      setWallpaperViaIntent(position);
    }
    else
    {
      String photoFile = getPhotoFilePath(position);
      if (photoFile != "")
      {
        try
        {
          // Set before setStream so the wallpaper-changed broadcast that follows shows the success
          // toast.
          wallpaperSetPending = true;
          try (InputStream in = getResources().getAssets().open(photoFile))
          {
            WallpaperManager.getInstance(this).setStream(in);
          }
          getActivityTitleForAnalytics();
        }
        catch (IOException e)
        {
          // Failure clears the pending flag so a later unrelated wallpaper change doesn't report
          // success.
          wallpaperSetPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }
  
  private void setWallpaperViaIntent(int position)
  {
    if (!wallpaperEnabled)
    {
      return;
    }
    String photoFile = getPhotoFilePath(position);
    if (photoFile != "")
    {
      // Copies the asset to public storage as "wallpaper" plus its extension, numbered when that
      // name is taken.
      Uri uri = saveImageToPictures(position, wallpaperEnabled);
      if (uri == null)
      {
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        return;
      }
      Uri contentUri = getMediaStoreUri(this, new File(uri.getPath()));
      if (contentUri != null)
      {
        // ACTION_ATTACH_DATA with an image type lets apps that offer "set as" receive the content
        // URI, with read and write grants.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        
        intent.setDataAndType(contentUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        
        Intent chooserIntent =
          Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        // Starts the chooser in a new task.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        getActivityTitleForAnalytics();
        
        try
        {
          startActivity(chooserIntent);
        }
        catch (ActivityNotFoundException e)
        {
          // When no app handles the intent, the fallback screen is shown if available, otherwise
          // the asset is streamed to the wallpaper manager like the direct branch of
          // applyWallpaper.
          if (WallpaperFallback.isAvailable())
          {
            WallpaperFallback.show(this);
          }
          else
          {
            try
            {
              if (photoFile != "")
              {
                try
                {
                  wallpaperSetPending = true;
                  try (InputStream in = getResources().getAssets().open(photoFile))
                  {
                    WallpaperManager.getInstance(this).setStream(in);
                  }
                  getActivityTitleForAnalytics();
                }
                catch (IOException e2)
                {
                  wallpaperSetPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
              }
            }
            catch (NullPointerException e3)
            {
            }
          }
        }
      }
    }
  }
  
  /**
   * Resolves a file to a media store content URI: an existing row matched on its data path gives
   * the row id appended, e.g. id 42 becomes .../media/42; otherwise an existing file gets a new
   * row; otherwise null.
   */
  private static Uri getMediaStoreUri(Context context, File filePath)
  {
    String path = filePath.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(
      Media.EXTERNAL_CONTENT_URI,
      new String[] { Media._ID },
      Media.DATA + "=? ",
      new String[] { path }, null);
    // The cursor is closed on both the found and not-found paths.
    if (cursor != null && cursor.moveToFirst())
    {
      int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
      cursor.close();
      return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    if (cursor != null)
    {
      cursor.close();
    }
    if (filePath.exists())
    {
      ContentValues values = new ContentValues();
      values.put(Media.DATA, path);
      // insert returns the new row's URI, or null if the provider refuses it.
      return context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }
    return null;
  }
  
  private Uri saveImageToPictures(int position, boolean asWallpaper)
  {
    String photoFile = getPhotoFilePath(position);
    if (photoFile != "")
    {
      // The asset path is parsed as a URI only to take its last segment, e.g. ".../photo.png"
      // gives "photo.png".
      Uri assetUri = Uri.parse(photoFile);
      if (assetUri != null)
      {
        String fileName = assetUri.getLastPathSegment();
        String fileExt = fileName.substring(fileName.lastIndexOf("."));
        // For wallpapers the base name becomes "wallpaper" and the extension is kept, so
        // "photo.png" is saved as "wallpaper.png".
        if (asWallpaper)
        {
          if (fileName == null || "".equals(fileName))
          {
            fileName = "wallpaper";
            fileExt = ".jpg";
          }
          else
          {
            fileExt = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
        }
        else
        {
          if (fileName == null || "".equals(fileName))
          {
            fileName = "image";
            fileExt = ".jpg";
          }
        }
        File directory;
        // From API 8 the public Pictures directory comes from the platform; earlier it is built by
        // hand under the external storage root, with the same subfolder either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          directory = new File(
            Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), File.separator + "Music Wallpaper 2019");
        }
        else
        {
          directory = new File(
            Environment.getExternalStorageDirectory() + File.separator +
            "Pictures" + File.separator + "Music Wallpaper 2019");
        }
        if (!directory.exists())
        {
          // Creates the subfolder together with any missing parents.
          directory.mkdirs();
        }
        String path = directory.getAbsolutePath();
        if (path != null)
        {
          path = uniqueFileName(path, fileName, fileExt);
        }
        File file = null;
        Uri uri = null;
        if (path != null)
        {
          uri = Uri.parse(path);
          if (uri != null)
          {
            file = new File(uri.getPath());
          }
        }
        if (file != null)
        {
          try
          {
            // openFd throws FileNotFoundException for compressed assets, which is caught below and
            // turns into null.
            AssetFileDescriptor afd = getResources().getAssets().openFd(photoFile);
            copyAssetToFile(afd, file);
            // Asks the media scanner to index the new copy by its file URI.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
            return null;
          }
        }
        // The returned value is the file URI, not a content URI.
        return uri;
      }
    }
    return null;
  }
  
  private static String uniqueFileName(String path, String name, String ext)
  {
    int i = 0;
    String unique_name = name + ext;
    
    File file = new File(path, unique_name);
    while (file.exists())
    {
      i++;
      unique_name = name + i + ext;
      file = new File(path, unique_name);
    }
    return "file://" + path + File.separator + unique_name;
  }
  
  /**
   * Copies in 8 KB buffered chunks until read returns -1; errors are logged and rethrown to the
   * caller, and both streams are closed in finally.
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException
  {
    InputStream in = null;
    OutputStream out = null;
    try
    {
      byte[] buf = new byte[8192];
      in = new BufferedInputStream(afd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(file));
      int n = 0;
      while ((n = in.read(buf)) != -1)
      {
        out.write(buf, 0, n);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (in != null)
        {
          in.close();
        }
        if (out != null)
        {
          out.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    
    if (outState != null)
    {
      // Stored under "CaptionState", the key read back in onCreate and onRestoreInstanceState.
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      // Read before the base call, with visible captions as the default.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  /**
   * The state pager adapter removes off-screen fragments and keeps only their saved state, so
   * fragmentRefs maps each position to a weak reference to its live fragment, if any.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Entries are never removed; cleared references simply return null.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
    
    public PhotoPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }
    
    @Override
    public final int getCount()
    {
      // The count is re-read from the file-name array on each call.
      Resources resources = getResources();
      String[] photoFiles = resources.getStringArray(R.array.Gallery163867_photo_files);
      return photoFiles.length;
    }
    
    @Override
    public final Fragment getItem(int position)
    {
      Resources resources = getResources();
      if (resources != null)
      {
        String[] photoFiles = resources.getStringArray(R.array.Gallery163867_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Gallery163867_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Gallery163867_photo_captions);
        if (photoFiles != null && photoTitles != null && photoCaptions != null)
        {
          // Title and caption use the same index as the file, so those arrays need at least as
          // many entries as the file array or an index exception follows.
          String photoFilePath = "Gallery163867/gallery_837868_724619_163867/" + photoFiles[position];
          // New pages receive the current caption flag, so pages built after a toggle match it.
          return PhotoViewerFragment.newInstance(photoFilePath,
                                                 photoTitles[position], photoCaptions[position],
                                                 captionsVisible, captionSource);
        }
      }
      return null;
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // Clears the reference but leaves the map entry, so later lookups return null.
      WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
      if (fragmentRef != null)
      {
        fragmentRef.clear();
      }
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      Object object = super.instantiateItem(container, position);
      if (object != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)object;
        
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        if (ref != null)
        {
          // Any earlier reference for this position is cleared before the new one replaces it.
          ref.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return object;
    }
    
  }
  
  /**
   * Inner class, so it reads and resets the activity's pending flag directly.
   */
  final class WallpaperChangedReceiver extends BroadcastReceiver
  {
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      // Only a direct set started by this activity produces the toast; other wallpaper changes are
      // ignored.
      if (wallpaperSetPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }
}
