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
    final class WallpaperChangedReceiver extends BroadcastReceiver
    {

        /**
         * Shows the toast only when this activity itself started a setStream. Wallpaper changes
         * made elsewhere are ignored.
         */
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


    public Gallery163870_Content()
    {
        // captionsVisible is copied from captionsDefault further down, so captionsDefault must be
        // assigned first.
        pendingIndex = -1;
        applyIntentPosition = true;
        // Read once per instance. A later change in WallpaperSupport does not affect an open
        // screen.
        wallpaperEnabled = !WallpaperSupport.isUnsupported();
        shareEnabled = true;
        captionsDefault = true;
        wallpaperChangedReceiver = new WallpaperChangedReceiver();
        wallpaperPending = false;
        captionsVisible = captionsDefault;
        tracker = null;
    }

    protected boolean isParentReachable()
    {
        return parentCheck.isReachable(this, "material");
    }

    protected int getDetailOverridesResId()
    {
        // Unpinned detail styles are swapped for their pinned counterparts. Any other style is
        // returned unchanged.
        int i = super.getDetailOverridesResId();
        if(i == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            i = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else
        if(i == R.style.DetailOverrides_UnpinnedNoImage)
            i = R.style.DetailOverrides_PinnedNoImage;
        return i;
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

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery163870_activity_title);
        // A missing "CaptionState" key counts as captions shown.
        if(bundle != null)
            captionsVisible = bundle.getBoolean("CaptionState", true);
        else
            captionsVisible = captionsDefault;
        tracker = CaptionHelper.getInstance(this);
        IntentFilter intentfilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(wallpaperChangedReceiver, intentfilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // 16dp between pages
        int i = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(i);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        int j;
        // A missing extra or -1 leaves the pager on its default page.
        if(applyIntentPosition)
        {
            Bundle bundle1 = getIntent().getExtras();
            if(bundle1 != null)
                j = bundle1.getInt("index_position", -1);
            else
                j = -1;
            if(j != -1)
                pager.setCurrentItem(j, false);
        }
        // The content ad is requested here and again from onDelayedAdLoad.
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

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
    private Intent createShareIntent(int i)
    {
        Intent intent = null;
        if(shareEnabled)
        {
            Intent intent1 = new Intent(Intent.ACTION_SEND);
            intent1.setType("image/*");
            String s = getPhotoPath(i);
            if(s != "")
            {
                // The asset name must contain a dot. lastIndexOf returns -1 otherwise and
                // substring throws outside the try.
                String s1 = s.substring(s.lastIndexOf("."));
                long l = System.currentTimeMillis();
                String s2 = l + s1;
                File file = new File(getFilesDir(), s2);
                try
                {
                    byte abyte0[] = new byte[1024];
                    try(InputStream inputstream = getAssets().open(s); FileOutputStream fileoutputstream = new FileOutputStream(file))
                    {
                        do
                        {
                            int j = inputstream.read(abyte0, 0, 1024);
                            if(j <= 0)
                                break;
                            fileoutputstream.write(abyte0, 0, j);
                        } while(true);
                    }
                    Context context = getApplicationContext();
                    Uri uri = FileProviderWrapper.getUriForFile(context, (new StringBuilder()).append(getPackageName()).append(".").append("provider").toString(), file);
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent1.putExtra(Intent.EXTRA_STREAM, uri);
                    intent = intent1;
                }
                catch(Exception exception)
                {
                    return null;
                }
            }
        }
        return intent;
    }

    private Intent createShareChooser(int i)
    {
        Intent intent = null;
        if(shareEnabled)
        {
            intent = createShareIntent(i);
            if(intent != null)
                intent = Intent.createChooser(intent, getString(R.string.share_using));
        }
        return intent;
    }

    private String getPhotoPath(int i)
    {
        String as[] = getResources().getStringArray(R.array.Gallery163870_photo_files);
        if(i >= 0 && i < as.length && as[i] != "")
            return (new StringBuilder()).append("Gallery163870").append("/").append("gallery_837868_724619_163870").append("/").append(as[i]).toString();
        else
            return "";
    }

    /**
     * The bounds check lets callers pass i + 1 on the last page. instantiateItem may create the
     * fragment if the adapter holds none for i.
     */
    private void updateFragmentCaptions(int i, boolean flag, boolean flag1)
    {
        // Also guards against a negative index.
        if(i >= 0 && i < pagerAdapter.getCount())
        {
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, i);
            if(photoviewerfragment != null)
                photoviewerfragment.showCaption(flag, flag1);
        }
    }

    public final void onPageScrollStateChanged(int i)
    {
    }

    /**
     * The page at i and the one after it both receive the current caption state, since both can be
     * on screen at once.
     */
    public final void onPageScrolled(int i, float f)
    {
        updateFragmentCaptions(i, captionsVisible, false);
        updateFragmentCaptions(i + 1, captionsVisible, false);
    }

    public final void onPageSelected(int i)
    {
        pager.currentView = null;
        updateFragmentCaptions(i, captionsVisible, false);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null)
        {
            // With captions off by default the captions item is removed entirely, not just hidden.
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

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        int i = menuitem.getItemId();
        if(i != R.id.captions)
        {
            switch(i)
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
        // Only the current page gets true as the second argument. The other pages are updated
        // through the weak references, skipping fragments never created or already collected.
        captionsVisible = !captionsVisible;
        i = pager.getCurrentItem();
        updateFragmentCaptions(i, captionsVisible, true);
        for(int j = 0; j < pagerAdapter.getCount(); j++)
        {
            Fragment fragment = null;
            WeakReference<Fragment> weakreference = pagerAdapter.fragmentRefs.get(j);
            if(weakreference != null)
                fragment = weakreference.get();
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)fragment;
            if(j != i && photoviewerfragment != null)
                photoviewerfragment.showCaption(captionsVisible, false);
        }
        return true;
    }

    private void setCurrentAsWallpaper()
    {
        // Request code 2 must match the literal checked in onRequestPermissionsResult.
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

    private void showPermissionRationale(String s, android.content.DialogInterface.OnClickListener onclicklistener)
    {
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(s).setPositiveButton(onclicklistener).setNegativeButton(onclicklistener).create().show();
    }

    public void onRequestPermissionsResult(int i, String s[], int ai[])
    {
        if(i == 2)
        {
            // An empty result array or a denial does nothing, with no message.
            if(ai.length > 0 && ai[0] == PackageManager.PERMISSION_GRANTED)
                applyWallpaper(pager.getCurrentItem());
        } else
        {
            super.onRequestPermissionsResult(i, s, ai);
        }
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled)
            contextmenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if(shareEnabled)
            contextmenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int i = pager.getCurrentItem();
        // Context menu actions need a current page. Group ids 1 and 3 match the items added in
        // onCreateContextMenu.
        if(i != -1)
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
                    Intent intent = createShareChooser(i);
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
     * The direct setStream path runs only below API 9 when WallpaperFallback.prefersChooser() is
     * false. Every other case goes through the system chooser.
     */
    private void applyWallpaper(int i)
    {
        if(wallpaperEnabled)
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.prefersChooser())
                launchSetWallpaperChooser(i);
            else
            {
                String s = getPhotoPath(i);
                if(s != "")
                    try
                    {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast this triggers
                        // shows the success toast. It is reset if the asset cannot be opened or
                        // applied.
                        wallpaperPending = true;
                        try(InputStream inputstream = getResources().getAssets().open(s))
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
    private void launchSetWallpaperChooser(int i)
    {
        if(wallpaperEnabled)
        {
            String s = getPhotoPath(i);
            if(s != "")
            {
                Uri uri = saveImageToPictures(i, wallpaperEnabled);
                if(uri == null)
                {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                Uri uri1 = findOrInsertMediaUri(this, new File(uri.getPath()));
                if(uri1 != null)
                {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri1, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent intent2 = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try
                    {
                        startActivity(intent2);
                    }
                    catch(ActivityNotFoundException activitynotfoundexception)
                    {
                        if(WallpaperFallback.isAvailable())
                        {
                            WallpaperFallback.show(this);
                            return;
                        }
                        try
                        {
                            if(s != "")
                                try
                                {
                                    wallpaperPending = true;
                                    try(InputStream inputstream = getResources().getAssets().open(s))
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
     * Looks up the MediaStore row whose _data column equals the file's absolute path and returns
     * its content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI + "/42". With no row, a new one is
     * inserted, but only if the file exists on disk. Otherwise the result is null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file)
    {
        String s = file.getAbsolutePath();
        Uri uri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri1, new String[] {
            MediaStore.Images.Media._ID
        }, MediaStore.Images.Media.DATA + "=? ", new String[] {
            s
        }, null);
        if(cursor != null && cursor.moveToFirst())
        {
            int i = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(uri1, String.valueOf(i));
        }
        if(cursor != null)
            cursor.close();
        if(file.exists())
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(MediaStore.Images.Media.DATA, s);
            return context.getContentResolver().insert(uri1, contentvalues);
        }
        return null;
    }

    private Uri saveImageToPictures(int i, boolean flag)
    {
        String s = getPhotoPath(i);
        if(s != "")
        {
            Uri uri = Uri.parse(s);
            if(uri != null)
            {
                String s4;
                String s5;
                File file;
                String s6;
                String s1 = uri.getLastPathSegment();
                // The extension runs from the last dot, so "photo.png" gives ".png".
                s4 = s1.substring(s1.lastIndexOf("."));
                if(flag)
                {
                    if(s1 != null && !"".equals(s1))
                    {
                        s5 = "wallpaper";
                        s4 = s1.substring(s1.lastIndexOf("."));
                    } else
                    {
                        String s2 = "wallpaper";
                        String s3 = ".jpg";
                        s4 = s3;
                        s5 = s2;
                    }
                } else
                if(s1 == null || "".equals(s1))
                {
                    String s7 = ".jpg";
                    s5 = "image";
                    s4 = s7;
                } else
                {
                    s5 = s1;
                }
                // From API 8 the public Pictures directory is used. Older builds assemble the same
                // Pictures/<folder> path under external storage by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), (new StringBuilder()).append(File.separator).append("Music Wallpaper 2019").toString());
                else
                    file = new File((new StringBuilder()).append(Environment.getExternalStorageDirectory()).append(File.separator).append("Pictures").append(File.separator).append("Music Wallpaper 2019").toString());
                if(!file.exists())
                    file.mkdirs();
                s6 = file.getAbsolutePath();
                Uri uri1 = null;
                if(s6 != null)
                {
                    String s8 = buildUniqueFileUri(s6, s5, s4);
                    uri1 = null;
                    if(s8 != null)
                        uri1 = Uri.parse(s8);
                }
                File file1 = null;
                if(uri1 != null)
                    file1 = new File(uri1.getPath());
                if(file1 != null)
                {
                    try
                    {
                        copyAssetToFile(getResources().getAssets().openFd(s), file1);
                        // The media scanner broadcast makes the new file visible to gallery apps
                        // and MediaStore queries.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri1);
                        sendBroadcast(intent);
                    }
                    catch(IOException ioexception)
                    {
                        ioexception.printStackTrace();
                        return null;
                    }
                }
                return uri1;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String s, String s1, String s2)
    {
        int i = 0;
        String s3 = (new StringBuilder()).append(s1).append(s2).toString();
        File file = new File(s, s3);
        for(; file.exists(); file = new File(s, s3))
        {
            i++;
            s3 = (new StringBuilder()).append(s1).append(i).append(s2).toString();
        }

        return (new StringBuilder()).append("file://").append(s).append(File.separator).append(s3).toString();
    }

    /**
     * Copies in 8192-byte chunks. Whatever is thrown while copying or closing is rethrown to the
     * caller after its stack trace is printed.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetfiledescriptor, File file)
        throws IOException
    {
        InputStream inputstream = null;
        OutputStream outputstream = null;
        boolean copied = false;
        try
        {
            byte abyte0[] = new byte[0x2000];
            inputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
            outputstream = new BufferedOutputStream(new FileOutputStream(file));
            int i;
            while((i = inputstream.read(abyte0)) != -1)
                outputstream.write(abyte0, 0, i);
            // On success the finally block skips closing, and the block after the try closes both
            // streams instead.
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

    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if(bundle != null)
            bundle.putBoolean("CaptionState", captionsVisible);
    }

    /**
     * The saved caption state is applied before super so that fragments restored by super can see
     * it.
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

    private static AndromoActivity.ParentResolver parentCheck = new AndromoActivity.ParentResolver();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int pendingIndex;
    private boolean applyIntentPosition;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsDefault;
    private final BroadcastReceiver wallpaperChangedReceiver;
    private boolean wallpaperPending;
    private boolean captionsVisible;
    private int storagePermissionRequestCode;
    private CaptionHelper tracker;


    /**
     * Page count is the length of the files array. The titles and captions arrays are indexed with
     * the same position, so they must be at least as long.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        public final int getCount()
        {
            return getResources().getStringArray(R.array.Gallery163870_photo_files).length;
        }

        public final Fragment getItem(int i)
        {
            Resources resources = getResources();
            Object obj = null;
            if(resources != null)
            {
                String as[] = resources.getStringArray(R.array.Gallery163870_photo_files);
                String as1[] = resources.getStringArray(R.array.Gallery163870_photo_titles);
                String as2[] = resources.getStringArray(R.array.Gallery163870_photo_captions);
                obj = null;
                if(as != null)
                {
                    obj = null;
                    if(as1 != null)
                    {
                        obj = null;
                        if(as2 != null)
                        {
                            String s = (new StringBuilder()).append("Gallery163870").append("/").append("gallery_837868_724619_163870").append("/").append(as[i]).toString();
                            obj = PhotoViewerFragment.newInstance(s, as1[i], as2[i], captionsVisible, tracker);
                        }
                    }
                }
            }
            return ((Fragment) (obj));
        }

        public final void destroyItem(ViewGroup viewgroup, int i, Object obj)
        {
            super.destroyItem(viewgroup, i, obj);
            // The map entry stays after clearing, and later lookups return a null fragment.
            WeakReference<Fragment> weakreference = fragmentRefs.get(Integer.valueOf(i));
            if(weakreference != null)
                weakreference.clear();
        }

        public final Object instantiateItem(ViewGroup viewgroup, int i)
        {
            Object obj = super.instantiateItem(viewgroup, i);
            if(obj != null)
            {
                PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)obj;
                // A stale reference for the same position is dropped before the new fragment is
                // stored.
                WeakReference<Fragment> weakreference = fragmentRefs.get(Integer.valueOf(i));
                if(weakreference != null)
                    weakreference.clear();
                fragmentRefs.put(Integer.valueOf(i), new WeakReference<Fragment>(photoviewerfragment));
            }
            return obj;
        }

        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fragmentmanager)
        {
            super(fragmentmanager);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }
    }

}
