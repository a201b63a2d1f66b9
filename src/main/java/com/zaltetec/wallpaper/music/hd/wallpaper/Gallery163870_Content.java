/*
 * Shows a swipeable gallery of bundled asset images, one page per entry in a string-array
 * resource, with menu actions to toggle captions, share the current image and set it as wallpaper.
 * The pager adapter builds each page fragment from parallel file, title and caption arrays. It
 * keeps weak references to them so a caption toggle can reach the pages that are live. Sharing
 * copies the asset into internal storage and exposes it through a FileProvider URI. Setting a
 * wallpaper first checks storage permission, then either saves a copy to public Pictures and
 * offers an ATTACH_DATA chooser, or streams the asset to WallpaperManager. The captionsVisible
 * flag is shared by menu handling, page-change callbacks, new fragments and saved instance state.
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

public class Gallery163870_Content extends AndromoActivity
    implements ViewPager.OnPageChangeListener
{
    /**
     * Listens for ACTION_WALLPAPER_CHANGED while the activity exists. Because of the pending flag,
     * a change made elsewhere shows no toast, and resetting the flag means one set from here gives
     * at most one success toast.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver
    {

        public final void onReceive(Context context, Intent intent)
        {
            if(wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

        private WallpaperChangedReceiver()
        {
            super();
        }
    }


    /**
     * Sets the defaults: wallpaper actions exist only when WallpaperSupport does not report the
     * device as unsupported, while sharing and captions start enabled. onCreate may replace
     * captionsVisible with a saved value.
     */
    public Gallery163870_Content()
    {
        pendingIndex = -1;
        applyIntentPosition = true;
        wallpaperEnabled = !WallpaperSupport.isUnsupported();
        shareEnabled = true;
        captionsDefault = true;
        wallpaperChangedReceiver = new WallpaperChangedReceiver();
        wallpaperPending = false;
        captionsVisible = captionsDefault;
        captionHelper = null;
    }

    protected boolean isParentReachable()
    {
        // Reachability is decided by the shared static resolver, using this activity and the key
        // "material".
        return parentCheck.isReachable(this, "material");
    }

    /**
     * Swaps the two unpinned detail styles the superclass may pick for their pinned counterparts.
     * For example, DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage, and any
     * other style id passes through unchanged.
     */
    protected int getDetailOverridesResId()
    {
        int id = super.getDetailOverridesResId();
        if(id == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else
        if(id == R.style.DetailOverrides_UnpinnedNoImage)
            id = R.style.DetailOverrides_PinnedNoImage;
        return id;
    }

    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery163870_activity_title);
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    protected boolean isDetailActivity()
    {
        return true;
    }

    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Order matters here: captionsVisible and captionHelper are set before the adapter exists,
     * because getItem hands both to every fragment it creates.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery163870_activity_title);
        // A saved bundle wins over the default. A bundle that lacks the "CaptionState" key yields
        // true.
        if(bundle != null)
            captionsVisible = bundle.getBoolean("CaptionState", true);
        else
            captionsVisible = captionsDefault;
        captionHelper = CaptionHelper.getInstance(this);
        IntentFilter intentfilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy. Without that call the registration
        // would outlive the activity.
        registerReceiver(wallpaperChangedReceiver, intentfilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // 16dp between pages
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        int position;
        // The start page comes from the "index_position" extra. Missing extras or a missing key
        // give -1, which leaves the pager where setAdapter put it. A valid index jumps there
        // without a smooth scroll.
        if(applyIntentPosition)
        {
            Bundle extras = getIntent().getExtras();
            if(extras != null)
                position = extras.getInt("index_position", -1);
            else
                position = -1;
            if(position != -1)
                pager.setCurrentItem(position, false);
        }
        // Loads the content-placement ad into contentAdLayout. onDelayedAdLoad repeats the same
        // call.
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    public void onDestroy()
    {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    /**
     * When the superclass triggers a delayed ad load, the content ad is requested again for the
     * same layout and placement.
     */
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * Copies the asset to a file in internal storage named by the current millis plus the asset's
     * extension, e.g. "12345.png". It is shared through the FileProvider authority
     * "<package>.provider", with read access to that URI granted to the receiver.
     */
    private Intent createShareIntent(int position)
    {
        Intent intent = null;
        // The result is null when sharing is off, the position has no photo, or the copy or URI
        // step throws.
        if(shareEnabled)
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String photoPath = getPhotoPath(position);
            if(photoPath != "")
            {
                // The extension keeps its dot, so an asset path ending in "sunset.png" gives
                // ".png", and the copy becomes a name like "12345.png".
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), fileName);
                try
                {
                    byte buffer[] = new byte[1024];
                    try(InputStream inputstream = getAssets().open(photoPath); FileOutputStream fileoutputstream = new FileOutputStream(file))
                    {
                        do
                        {
                            // Copies the asset 1 KB at a time and stops when read reports no more
                            // bytes (-1).
                            int count = inputstream.read(buffer, 0, 1024);
                            if(count <= 0)
                                break;
                            fileoutputstream.write(buffer, 0, count);
                        } while(true);
                    }
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // Lets whichever app handles the share read the FileProvider URI without any
                    // storage permission of its own.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent = shareIntent;
                }
                catch(Exception exception)
                {
                    // Swallowing the failure as null makes callers skip startActivity instead of
                    // crashing.
                    return null;
                }
            }
        }
        return intent;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. A null share intent stays null, so
     * callers only need a null check.
     */
    private Intent createShareChooser(int position)
    {
        Intent intent = null;
        if(shareEnabled)
        {
            intent = createShareIntent(position);
            if(intent != null)
                intent = Intent.createChooser(intent, getString(R.string.share_using));
        }
        return intent;
    }

    /**
     * Maps a page index to its asset path under the gallery folder. For example, index 0 with
     * entry "a.jpg" becomes "Gallery163870/gallery_837868_724619_163870/a.jpg". An out-of-range
     * index or an empty entry returns "", which callers check before opening anything.
     */
    private String getPhotoPath(int position)
    {
        String photoFiles[] = getResources().getStringArray(R.array.Gallery163870_photo_files);
        if(position >= 0 && position < photoFiles.length && photoFiles[position] != "")
            return "Gallery163870/gallery_837868_724619_163870/" + photoFiles[position];
        else
            return "";
    }

    /**
     * The bounds check lets callers pass position + 1 on the last page. instantiateItem may create
     * the fragment if the adapter holds none for position.
     */
    private void updateFragmentCaptions(int position, boolean visible, boolean animate)
    {
        if(position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            // Guards against a null result before the caption state is applied to that page.
            if(photoviewerfragment != null)
                photoviewerfragment.showCaption(visible, animate);
        }
    }

    /**
     * Scroll-state changes need no handling; captions are synced from onPageScrolled and
     * onPageSelected instead.
     */
    public final void onPageScrollStateChanged(int state)
    {
    }

    /**
     * The page at position and the one after it both receive the current caption state, since both
     * can be on screen at once.
     */
    public final void onPageScrolled(int position, float positionOffset)
    {
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    /**
     * A newly selected page gets the current caption state without animation, so it matches
     * whatever the user last toggled.
     */
    public final void onPageSelected(int position)
    {
        pager.currentView = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * The captions item is dropped when captions are off by default, and the wallpaper item is
     * dropped when wallpaper is unsupported. The share item is added in code rather than from the
     * menu resource, and always shows as an action with the share icon.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null)
        {
            if(!captionsDefault)
                menu.removeItem(R.id.captions);
            if(!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if(shareEnabled)
        {
            MenuItem menuitem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(menuitem != null)
            {
                menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(menuitem != null)
                {
                    menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The captions item skips the switch and runs the toggle below. Wallpaper and share consume
     * the event, and every other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        if(itemId != R.id.captions)
        {
            switch(itemId)
            {
            case R.id.set_as_wallpaper:
                setCurrentAsWallpaper();
                return true;

            case R.id.share:
                Intent intent = createShareChooser(pager.getCurrentItem());
                if(intent != null)
                    startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(menuitem);
            }
        }
        // Toggle order: the current page animates its change, then every other page the adapter
        // still holds a live reference to updates without animation. Pages whose reference was
        // cleared or collected are skipped; the page-change callbacks and getItem apply
        // captionsVisible when those pages show again.
        captionsVisible = !captionsVisible;
        int currentItem = pager.getCurrentItem();
        updateFragmentCaptions(currentItem, captionsVisible, true);
        for(int j = 0; j < pagerAdapter.getCount(); j++)
        {
            Fragment fragment = null;
            WeakReference<Fragment> weakreference = pagerAdapter.fragmentRefs.get(j);
            if(weakreference != null)
                fragment = weakreference.get();
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)fragment;
            if(j != currentItem && photoviewerfragment != null)
                photoviewerfragment.showCaption(captionsVisible, false);
        }
        return true;
    }

    /**
     * Three paths lead from here. If the permission is granted, the wallpaper is applied now. If a
     * rationale is needed, a dialog is shown whose positive button requests the permission.
     * Otherwise the permission is requested directly. Both requests use request code 2, which
     * onRequestPermissionsResult matches in order to apply the wallpaper after a grant.
     */
    private void setCurrentAsWallpaper()
    {
        storagePermissionRequestCode = 2;
        // A result other than PERMISSION_GRANTED means write access is still missing.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                showPermissionRationale(getString(R.string.file_save_permission_request), new android.content.DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Only BUTTON_POSITIVE requests the permission. Any other button just
                        // closes the dialog.
                        if(which == DialogInterface.BUTTON_POSITIVE)
                            ActivityCompat.requestPermissions(Gallery163870_Content.this, new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, storagePermissionRequestCode);
                    }
                });
            else
                ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 2);
        else
            applyWallpaper(pager.getCurrentItem());
    }

    /**
     * The same listener is attached to both buttons, so it must tell them apart by the which
     * argument.
     */
    private void showPermissionRationale(String message, android.content.DialogInterface.OnClickListener onclicklistener)
    {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(onclicklistener).setNegativeButton(onclicklistener).create().show();
    }

    /**
     * Only request code 2 is handled here. An empty result array, as after a cancelled request, or
     * a denial leaves the wallpaper unchanged, and every other code goes to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        if(requestCode == 2)
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                applyWallpaper(pager.getCurrentItem());
        } else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Wallpaper and share items use groups 1 and 3, and both have item id 0, so
     * onContextItemSelected dispatches by group id rather than by item id.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled)
            contextmenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if(shareEnabled)
            contextmenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    /**
     * Group 2 is consumed with no action. Groups 1 and 3 re-check their enabled flags before
     * acting, and a pager position of -1 defers to the superclass.
     */
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int currentPosition = pager.getCurrentItem();
        if(currentPosition != -1)
        {
            switch(menuitem.getGroupId())
            {
            case 1:
                if(wallpaperEnabled)
                    setCurrentAsWallpaper();
                break;

            case 2:
                break;

            case 3:
                if(shareEnabled)
                {
                    Intent intent = createShareChooser(currentPosition);
                    if(intent != null)
                        startActivity(intent);
                }
                break;

            default:
                return super.onContextItemSelected(menuitem);
            }
            return true;
        }
        return super.onContextItemSelected(menuitem);
    }

    /**
     * Uses the chooser path on SDK GINGERBREAD and later, or whenever WallpaperFallback prefers a
     * chooser. Otherwise it streams the asset straight into WallpaperManager.
     */
    private void applyWallpaper(int position)
    {
        if(wallpaperEnabled)
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.prefersChooser())
                launchSetWallpaperChooser(position);
            else
            {
                String photoPath = getPhotoPath(position);
                if(photoPath != "")
                    try
                    {
                        // The flag is raised before setStream so the resulting broadcast shows the
                        // success toast. On an IOException it is lowered again and a failure toast
                        // is shown instead.
                        wallpaperPending = true;
                        try(InputStream inputstream = getResources().getAssets().open(photoPath))
                        {
                            WallpaperManager.getInstance(this).setStream(inputstream);
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch(IOException ioexception)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
            }
    }

    /**
     * Hands the saved copy to an ATTACH_DATA chooser, with read and write URI access, in a new task.
     */
    private void launchSetWallpaperChooser(int position)
    {
        if(wallpaperEnabled)
        {
            String photoPath = getPhotoPath(position);
            if(photoPath != "")
            {
                Uri uri = saveImageToPictures(position, wallpaperEnabled);
                if(uri == null)
                {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri contentUri = findOrInsertMediaUri(this, new File(uri.getPath()));
                if(contentUri != null)
                {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try
                    {
                        startActivity(chooserIntent);
                    }
                    catch(ActivityNotFoundException activitynotfoundexception)
                    {
                        // If no activity can handle the chooser, the WallpaperFallback screen is
                        // used when it is available. Otherwise the asset is streamed directly into
                        // WallpaperManager, with the same pending-flag handling as applyWallpaper.
                        if(WallpaperFallback.isAvailable())
                        {
                            WallpaperFallback.show(this);
                            return;
                        }
                        try
                        {
                            if(photoPath != "")
                                try
                                {
                                    wallpaperPending = true;
                                    try(InputStream inputstream = getResources().getAssets().open(photoPath))
                                    {
                                        WallpaperManager.getInstance(this).setStream(inputstream);
                                    }
                                    getActivityTitleForAnalytics();
                                }
                                catch(IOException ioexception)
                                {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                        }
                        catch(NullPointerException nullpointerexception) { }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Queries the images collection for a row whose DATA column equals the file's absolute path. A
     * match returns that row's content URI, for example id 42 appended to EXTERNAL_CONTENT_URI.
     * With no match and an existing file, a new row with only DATA set is inserted and its URI
     * returned; otherwise the result is null. The cursor is closed on both paths.
     */
    private static Uri findOrInsertMediaUri(Context context, File file)
    {
        String path = file.getAbsolutePath();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(imagesUri, new String[] {
            MediaStore.Images.Media._ID
        }, MediaStore.Images.Media.DATA + "=? ", new String[] {
            path
        }, null);
        if(cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(imagesUri, String.valueOf(id));
        }
        if(cursor != null)
            cursor.close();
        if(file.exists())
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(imagesUri, contentvalues);
        }
        return null;
    }

    /**
     * At its only call site asWallpaper is wallpaperEnabled, which is true there. So the base name
     * is "wallpaper" plus the asset's extension, such as "wallpaper.jpg", and buildUniqueFileUri
     * turns it into a free name.
     */
    private Uri saveImageToPictures(int position, boolean asWallpaper)
    {
        String photoPath = getPhotoPath(position);
        if(photoPath != "")
        {
            Uri uri = Uri.parse(photoPath);
            if(uri != null)
            {
                String extension;
                String name;
                File directory;
                String directoryPath;
                String fileName = uri.getLastPathSegment();
                extension = fileName.substring(fileName.lastIndexOf("."));
                if(asWallpaper)
                {
                    if(fileName != null && !"".equals(fileName))
                    {
                        name = "wallpaper";
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else
                    {
                        extension = ".jpg";
                        name = "wallpaper";
                    }
                } else
                if(fileName == null || "".equals(fileName))
                {
                    name = "image";
                    extension = ".jpg";
                } else
                {
                    name = fileName;
                }
                // From FROYO on the folder sits under the public Pictures directory. Earlier
                // versions build the same Pictures subfolder path by hand under the external
                // storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Music Wallpaper 2019");
                else
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Music Wallpaper 2019");
                if(!directory.exists())
                    directory.mkdirs();
                directoryPath = directory.getAbsolutePath();
                Uri fileUri = null;
                if(directoryPath != null)
                {
                    String uniqueFileUri = buildUniqueFileUri(directoryPath, name, extension);
                    if(uniqueFileUri != null)
                        fileUri = Uri.parse(uniqueFileUri);
                }
                File file = null;
                if(fileUri != null)
                    file = new File(fileUri.getPath());
                if(file != null)
                {
                    try
                    {
                        // After the copy, a media-scanner broadcast for the new file URI makes the
                        // image visible to gallery apps. Any IOException makes the method return
                        // null.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                    }
                    catch(IOException ioexception)
                    {
                        ioexception.printStackTrace();
                        return null;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String directoryPath, String name, String extension)
    {
        int i = 0;
        String fileName = name + extension;
        File file = new File(directoryPath, fileName);
        for(; file.exists(); file = new File(directoryPath, fileName))
        {
            i++;
            fileName = name + i + extension;
        }

        return "file://" + directoryPath + File.separator + fileName;
    }

    /**
     * Copies the asset in buffered 8 KB chunks. The copied flag decides who closes the streams:
     * after a failure the finally block closes them and the error is rethrown, and after success
     * they are closed below. Errors are printed and rethrown, so saveImageToPictures returns null.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetfiledescriptor, File file)
        throws IOException
    {
        InputStream inputstream = null;
        OutputStream outputstream = null;
        boolean copied = false;
        try
        {
            byte buffer[] = new byte[8192];
            inputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
            outputstream = new BufferedOutputStream(new FileOutputStream(file));
            int count;
            while((count = inputstream.read(buffer)) != -1)
                outputstream.write(buffer, 0, count);
            copied = true;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            throw ioexception;
        }
        finally
        {
            // On failure close whatever was opened before the error propagates
            if(!copied)
            {
                try
                {
                    if(inputstream != null)
                        inputstream.close();
                    if(outputstream != null)
                        outputstream.close();
                }
                catch(IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                    throw ioexception1;
                }
            }
        }
        try
        {
            inputstream.close();
            outputstream.close();
        }
        catch(IOException ioexception2)
        {
            ioexception2.printStackTrace();
            throw ioexception2;
        }
    }

    /**
     * Stores captionsVisible under "CaptionState", which onCreate and onRestoreInstanceState read
     * back with a default of true.
     */
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if(bundle != null)
            bundle.putBoolean("CaptionState", captionsVisible);
    }

    /**
     * The caption state is read back before the superclass restore runs.
     */
    protected void onRestoreInstanceState(Bundle bundle)
    {
        if(bundle != null)
            captionsVisible = bundle.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(bundle);
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Static, so one resolver is shared by all instances of this activity.
     */
    private static AndromoActivity.ParentResolver parentCheck = new AndromoActivity.ParentResolver();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex;
    /**
     * Because this is true, onCreate honours the "index_position" extra.
     */
    private boolean applyIntentPosition;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsDefault;
    private final BroadcastReceiver wallpaperChangedReceiver;
    /**
     * Raised just before setStream. It is lowered by the receiver's toast or by a failed stream.
     */
    private boolean wallpaperPending;
    private boolean captionsVisible;
    /**
     * Read by the rationale dialog's listener when it requests the permission.
     * setCurrentAsWallpaper always sets it to 2.
     */
    private int storagePermissionRequestCode;
    private CaptionHelper captionHelper;


    /**
     * The page count is re-read from the file array resource on every call, so pages correspond
     * one-to-one with its entries.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        public final int getCount()
        {
            return getResources().getStringArray(R.array.Gallery163870_photo_files).length;
        }

        /**
         * Builds a page from the same index in three parallel arrays. The title and caption arrays
         * must have at least as many entries as the file array, or indexing fails. New fragments
         * start with the current captionsVisible value.
         */
        public final Fragment getItem(int position)
        {
            Resources resources = getResources();
            if(resources != null)
            {
                String photoFiles[] = resources.getStringArray(R.array.Gallery163870_photo_files);
                String photoTitles[] = resources.getStringArray(R.array.Gallery163870_photo_titles);
                String photoCaptions[] = resources.getStringArray(R.array.Gallery163870_photo_captions);
                if(photoFiles != null)
                {
                    if(photoTitles != null)
                    {
                        if(photoCaptions != null)
                        {
                            String photoPath = "Gallery163870/gallery_837868_724619_163870/" + photoFiles[position];
                            return PhotoViewerFragment.newInstance(photoPath, photoTitles[position], photoCaptions[position], captionsVisible, captionHelper);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Clears the weak reference so the caption toggle loop skips a destroyed page. The map
         * entry itself stays.
         */
        public final void destroyItem(ViewGroup viewgroup, int position, Object obj)
        {
            super.destroyItem(viewgroup, position, obj);
            WeakReference<Fragment> weakreference = fragmentRefs.get(position);
            if(weakreference != null)
                weakreference.clear();
        }

        /**
         * Whether super returns an existing fragment or a new one, the map entry is replaced with
         * a fresh weak reference to it. The cast assumes every page is a PhotoViewerFragment.
         */
        public final Object instantiateItem(ViewGroup viewgroup, int position)
        {
            Object obj = super.instantiateItem(viewgroup, position);
            if(obj != null)
            {
                PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> weakreference = fragmentRefs.get(position);
                if(weakreference != null)
                    weakreference.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(photoviewerfragment));
            }
            return obj;
        }

        /**
         * Keyed by page position. Weak references keep the map from holding fragments alive after
         * the pager drops them.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fragmentmanager)
        {
            super(fragmentmanager);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }
    }

}
