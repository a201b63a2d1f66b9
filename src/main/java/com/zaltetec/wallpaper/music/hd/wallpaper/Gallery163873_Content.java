/*
 * Shows a fixed set of bundled photos, listed in string-array resources, in a swipeable pager
 * where each page is a fragment showing one photo with an optional caption; the starting page
 * comes from an "index_position" extra. The options and context menus toggle captions on every
 * live page, share the current photo, or set it as wallpaper. Sharing copies the asset into
 * app-private storage and exposes it through a file provider. Setting wallpaper first checks
 * WRITE_EXTERNAL_STORAGE, using request code 2 and resuming in onRequestPermissionsResult. It then
 * either streams the asset into WallpaperManager, or copies it to the public Pictures folder,
 * resolves a MediaStore URI and offers an ACTION_ATTACH_DATA chooser. The wallpaperPending flag
 * links a direct wallpaper write to the ACTION_WALLPAPER_CHANGED receiver, which is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Responsible for displaying content photos. Photos are displayed using an
 * Android ViewPager, so the user can swipe left or right to navigate through
 * the collection.
 */
public class Gallery163873_Content extends AndromoActivity
    implements ViewPager.OnPageChangeListener {

    int currentPosition = -1;
      PhotoViewPager pager;
      /**
       * Static, so every instance of this activity shares one resolver; isParentReachable asks it
       * about the key "material".
       */
      private static final AndromoActivity.ParentResolver helper = new AndromoActivity.ParentResolver();

      @Override
      protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
      }

    /**
     * Never reassigned in this class; when false, the captions menu item is removed and
     * captionsVisible starts false.
     */
    private boolean captionsAllowed = true;
    /**
     * Evaluated once, when the activity object is constructed. It gates the wallpaper menu item,
     * the context-menu entry and both wallpaper paths.
     */
    private boolean canSetWallpaper = !WallpaperSupport.isUnsupported();

      @Override
      protected int getDetailOverridesResId() {
          // Maps the two unpinned detail styles to their pinned counterparts and passes any other
          // style id through unchanged. For example, UnpinnedNoImage becomes PinnedNoImage, so
          // this screen always gets a pinned variant when the base class picks an unpinned one.
          int id = super.getDetailOverridesResId();

              if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
                  return R.style.DetailOverrides_PinnedWithBackgroundImage;
              } else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
                  return R.style.DetailOverrides_PinnedNoImage;
              }

          return id;
      }
    
    @Override public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array rather than code, so they can
        // change without touching this class.
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    /**
     * Never reassigned in this class; when false, createShareIntent and createShareChooser return
     * null and no share entries are added to either menu.
     */
    private boolean canShare = true;
    
    PhotoPagerAdapter adapter;
     
     @Override
     protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery163873_activity_title);
     }
 
     @Override
     protected String getActivityTypeForAnalytics() {
         return "Photo";
     }

    /**
     * Gates reading the "index_position" extra in onCreate.
     */
    private boolean useIndexExtra = true;
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
      return false;
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
     
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
  
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    final class WallpaperChangedReceiver extends BroadcastReceiver {
      @Override
        public final void onReceive(Context context, Intent intent) {
          // Any wallpaper change raises this broadcast, including changes made by other apps. The
          // toast appears only while a direct write from this activity is pending, and clearing
          // the flag limits it to one toast per attempt.
          if (wallpaperPending) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, 
                Toast.LENGTH_LONG).show();
            wallpaperPending = false;
          }
        }
    }
    
    /**
     * Kept in a field so that the same instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = 
        new WallpaperChangedReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        setToolbarTitle(R.string.
            Gallery163873_activity_title);
            
        // captionsVisible must be settled before the adapter is created, because getItem passes it
        // to every new page fragment. A saved bundle without the key defaults to visible.
        if (savedInstanceState != null) {
          // Restore value of members from saved state
          captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAllowed;
        }

        // Must be set before the adapter builds its first fragment, since getItem passes
        // captionHelper into each fragment.
        captionHelper = CaptionHelper.getInstance(this);
        
        final IntentFilter filter = 
            new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole lifetime of the activity, not just while it is visible;
        // onDestroy is the matching unregister.
        registerReceiver(wallpaperReceiver, filter);
        
        // Create an adapter that when requested, will return a fragment
        // representing an object in the collection.
        //
        // ViewPager and its adapters use support library
        // fragments, so we must use getSupportFragmentManager.
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager, attaching the adapter.
        pager = (PhotoViewPager) findViewById(R.id.pager);
        
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 16dp into pixels for the current screen. For example, at a density of 2.0 the
        // gap between pages is 32 pixels.
        pager.setPageMargin((int)TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16, metrics));        
        
        // The adapter must be attached before setCurrentItem below, or there would be no pages to
        // jump to.
        pager.setAdapter(adapter);
        
        pager.setOnPageChangeListener(this);

        if (useIndexExtra) {            
            int nPosition = -1;
            
            final Intent intent = getIntent();
            final Bundle extras = intent.getExtras();
    
            if (extras != null) {
                // A missing extras bundle or a missing key both leave nPosition at -1, which keeps
                // the pager on its first page.
                nPosition = extras.getInt("index_position", -1);
            }
    
            if (nPosition != -1) {
               // false skips the scroll animation, so the requested photo appears immediately.
               pager.setCurrentItem(nPosition, false);
            }
        }
        
        final LinearLayout adView = 
            (LinearLayout) findViewById(R.id.contentAdLayout);
        
        // The content ad is loaded here and again in onDelayedAdLoad, into the same layout.
        AdLoader.load(this, adView, 
            AdConfig.Placement.CONTENT); 
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      // Pairs with the registration in onCreate. The receiver object lives as long as the
      // activity.
      unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout adView = 
            (LinearLayout) findViewById(R.id.contentAdLayout);
            
        AdLoader.load(this, adView, 
            AdConfig.Placement.CONTENT);
    }

    /**
     * Builds an ACTION_SEND intent for the photo at nPosition by copying its asset to a new file
     * in app-private storage. It returns null when sharing is off, when the position has no asset,
     * or when the copy or URI lookup throws.
     */
    private Intent createShareIntent(final int nPosition) {
        Intent intent = null;
        
        if (canShare) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            
            final String sPath = getPhotoAssetPath(nPosition);
            if(sPath != "") {            
                // The extension keeps its leading dot, so "a.jpg" yields ".jpg".
                final String sExtension = sPath.substring(sPath.lastIndexOf("."));            
                // Naming the copy after the current time in milliseconds gives each share its own
                // file instead of overwriting the previous one.
                final String sFileName = System.currentTimeMillis() + sExtension;
     
                // getFilesDir is private to this app, which is why the copy is exposed to the
                // receiver through a content URI below instead of a file path.
                final File file = new File(getFilesDir(), sFileName);
                
                // Copy the file from assets to a new location, so it can be accessed
                // by external apps.
                
                try {
                    // Copies in 1 KB chunks and stops at the first read that returns zero or less.
                    // try-with-resources closes both streams before the URI is built.
                    final byte byBuffer[] = new byte[1024]; 
                    try (final InputStream inputStream = getAssets().open(sPath);
                        final FileOutputStream fileOutputStream = 
                            new FileOutputStream(file)) {
                        int nNumRead; 
                        while ((nNumRead = inputStream.read(byBuffer, 0, 1024)) 
                            > 0) { 
                            fileOutputStream.write(byBuffer, 0, nNumRead); 
                        } 
                    }
    
                    // The authority passed is the package name followed by ".provider".
                    final Uri uri = FileProviderWrapper.getUriForFile(
                        getApplicationContext(), getPackageName() + ".provider", 
                        file);
           
                    // grant the receiving app permission to read the file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    
                } catch (Exception e) {
                    // Any exception, including one from the URI lookup, discards the half-built
                    // intent, so the caller sees null and starts nothing.
                    intent = null;
                } 
            } else {
                intent = null;
            }
        } 
        
        return intent;       
    }

    /**
     * Wraps the share intent in a chooser titled with R.string.share_using. A null from
     * createShareIntent passes through, and both callers then do nothing.
     */
    private Intent createShareChooser(final int nPosition) {
        if (canShare) {
            final Intent intent = createShareIntent(nPosition);
            
            if (intent != null) {
                return Intent.createChooser(intent, 
                    getString(R.string.share_using));
            }
        }
        
        return null;
    }
    
    /**
     * Turns a pager position into an asset path by prefixing the file name from the photo_files
     * array with the gallery's asset folder. For example, position 0 with "a.jpg" gives
     * "Gallery163873/gallery_837868_724619_163873/a.jpg". A negative position, or one equal to or
     * past the array length, returns "".
     */
    private String getPhotoAssetPath(final int nPosition) {
        final Resources resources = getResources();
        final String[] filenames = 
            resources.getStringArray(R.array.Gallery163873_photo_files);
        
        if ((nPosition >= 0) && 
                (nPosition < filenames.length)) {
            if (filenames[nPosition] != "") {
               return("Gallery163873/gallery_837868_724619_163873/" + 
                   filenames[nPosition]);
            }
        }
        
        return "";
    }
    
    /**
     * Pages are kept by a state-saving fragment pager adapter. The fragments map adds weak
     * references to each live page, keyed by position, so the caption toggle can reach pages
     * already built off-screen without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {        
        /**
         * Entries are replaced in instantiateItem and cleared, but not removed, in destroyItem. A
         * lookup can therefore return null, or a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
          super(fm);
        }
        
        @Override
        public final int getCount() {
            // Rereads the resource array on every call, so the page count always equals the number
            // of photo file names.
            final Resources resources = getResources();
            final String[] filenames = 
                resources.getStringArray(R.array.Gallery163873_photo_files);    
              
            return( filenames.length );
        }
        
        @Override
        public final Fragment getItem(int i) {
            final Resources resources = getResources();
            if (resources == null) { 
              return null; 
            }
            
            // Index i must be valid in all three arrays, so the titles and captions arrays need at
            // least as many entries as photo_files, which sets getCount.
            final String[] filenames = 
                resources.getStringArray(R.array.Gallery163873_photo_files);
            final String[] titles = 
                resources.getStringArray(R.array.Gallery163873_photo_titles);
            final String[] captions = 
                resources.getStringArray(R.array.Gallery163873_photo_captions);
            
            if (filenames == null || 
                    titles == null || 
                    captions == null) { 
                return null; 
            }
            
            // Each new fragment receives the current captionsVisible value, so pages built after a
            // toggle already match it.
            return PhotoViewerFragment.newInstance(
        	      "Gallery163873/gallery_837868_724619_163873/" + filenames[i], 
                      titles[i], captions[i], 
                      captionsVisible, captionHelper);
        }

        @Override 
        public final void destroyItem(ViewGroup container, int position, 
                Object object) {
          // The weak reference is cleared, but its map entry stays in place; the caption loop
          // skips it because get() then returns null.
          super.destroyItem(container, position, object);
          WeakReference<Fragment> wr = fragments.get(position);
            
          if (wr != null) {
            wr.clear();
          }
        }
          
        @Override 
        public final Object instantiateItem(ViewGroup container, int position) {
          // The base class returns the fragment the manager already holds for this position, or
          // builds one through getItem. updateFragment relies on this to reach a page.
          Object obj = super.instantiateItem(container, position);
            
          if (obj != null) {
            // The cast assumes that getItem produced a PhotoViewerFragment, which holds for every
            // non-null fragment getItem builds.
            PhotoViewerFragment fragment = (PhotoViewerFragment) obj;

    		WeakReference<Fragment> savedFragmentWr = fragments.get(position);
    		  
            // Any older reference for this position is cleared before the new fragment replaces it
            // in the map.
            if (savedFragmentWr != null) {
              savedFragmentWr.clear();
            }

            fragments.put(position, new WeakReference<Fragment>(fragment));
          }
            
          return obj;
        }
    }
  
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Disabled features are removed from the inflated menu, while the share item is added in
        // code and always shown in the toolbar with an icon.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (captionsAllowed == false) {
                menu.removeItem(R.id.captions);
            }
            
            if (canSetWallpaper == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            MenuItem item = menu.add(0, R.id.share, 0, 
                R.string.options_menu_share);
            
            if (item != null) {
              item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            
              if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
              }
            }
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean bHandled = false;
        
        // R.id.share is the id of the item added in onCreateOptionsMenu, so the options menu and
        // the context menu both reach createShareChooser.
        switch (item.getItemId()) {
          case R.id.set_as_wallpaper: 
            setAsWallpaper();
            bHandled = true;
            break;
          case R.id.share:
            // Shares whichever page is on screen at the moment the item is tapped.
            final Intent intent = createShareChooser(this.pager.getCurrentItem());
            if (intent != null) {
                startActivity(intent);
            }
            bHandled = true;
            break;
          case R.id.captions:
            captionsVisible = !captionsVisible;
            
            final int nCurrentItem = this.pager.getCurrentItem();
            // The visible page toggles its caption with animation, and the loop below updates the
            // other pages without it.
            updateFragment(nCurrentItem, captionsVisible, true);            
            
            // Walks every position, but only pages with a live weak reference are updated. Pages
            // not yet built pick up the new state when getItem runs.
            for(int i = 0; i < adapter.getCount(); i++) {
              WeakReference<Fragment> wr = adapter.fragments.get(i);
              PhotoViewerFragment photoStackFragment = null;
              
              if( wr != null ) {
                photoStackFragment = (PhotoViewerFragment) wr.get();
              }

              if ((i != nCurrentItem) && (photoStackFragment != null)) {
                photoStackFragment.showCaption(captionsVisible, false);
              }
            }
            
            bHandled = true;
            break;
          default:
            break;
        }

        if (bHandled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Saving the copy to the public Pictures folder needs WRITE_EXTERNAL_STORAGE, so the wallpaper
     * is set here only once the permission is held. Otherwise a request is made, and
     * onRequestPermissionsResult with code 2 resumes the work.
     */
    private void setAsWallpaper() {
        // Set before the dialog is shown, because the dialog's click handler reads this field
        // later when it requests the permission.
        permissionRequestCode = 2;  
        
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
             Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
                 PackageManager.PERMISSION_GRANTED) {
          
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                
                // When a rationale is due, the request is made only if the user presses the
                // positive button; the negative button does nothing.
                showDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                ActivityCompat.requestPermissions(
                                        Gallery163873_Content.this, 
                                        new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }
                    });
                return;
            }

            // Uses the literal 2, which is the same code that onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            return;
        } 

        // Permission is already held, so the photo on the current page is applied straight away.
        setWallpaperFromAssets(pager.getCurrentItem());
    }
    
    private void showDialog(String msg, DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both buttons share one listener, which tells them apart by the which argument.
        builder.setMessage(msg)
                .setPositiveButton(listener)
                .setNegativeButton(listener)
                .create()
                .show();
    }

    /**
     * Only ever set to 2, in setAsWallpaper.
     */
    private int permissionRequestCode; 
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, 
                    int[] grantResults) {  
        switch (requestCode) {
          case 2:
            // Only the first result is checked because exactly one permission is requested. A
            // denial or an empty result, such as after a cancelled request, does nothing.
            if (grantResults.length > 0 
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaperFromAssets(pager.getCurrentItem());
            }
            
            break;
          default:
            // Other request codes are passed to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, 
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Entries are identified by group id, with 1 for wallpaper and 3 for share, while every
        // item id is 0, so onContextItemSelected switches on getGroupId.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        
        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    @Override
    public boolean onContextItemSelected (final MenuItem item) {
        boolean bHandled = false;
        // Acts on the page currently shown rather than the view the menu was opened on.
        final int nSelectedImage = pager.getCurrentItem();
        
        if (nSelectedImage != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // canSetWallpaper is checked again because group 1 is only meant to exist when
                    // wallpaper is supported.
                    if (canSetWallpaper) {
                        setAsWallpaper();
                    }
    
                    bHandled =  true;
                    break;
                case 2:
                    bHandled =  true;
                    break;
                case 3:
                   if (canShare) {                       
                        final Intent intent = 
                            createShareChooser(nSelectedImage);
                        
                        if (intent != null) {
                            startActivity(intent);
                        }                           
                   } 
                    bHandled =  true;
                    break;
            }
        }
        
        if (bHandled) {
            return true;
        } else {
            return super.onContextItemSelected (item);
        }
    }

    private void setWallpaperFromAssets(final int nPosition) {
        if (canSetWallpaper) {
            // Below GINGERBREAD, unless the fallback prefers a chooser, the asset is streamed
            // straight into WallpaperManager. Every other case goes through the chooser path in
            // setWallpaperViaIntent.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && 
                (!WallpaperFallback.prefersChooser())) {
                final String sAssetPath = getPhotoAssetPath(nPosition);
                
                if (sAssetPath != "") {
                    try {
                        // Raised before the write, so that the WALLPAPER_CHANGED broadcast
                        // triggered by setStream finds it set and shows the success toast. It is
                        // lowered again if opening or writing the stream fails.
                        wallpaperPending = true;
                        try (final InputStream wpStream = 
                            getResources().getAssets().open(sAssetPath)) {
                            WallpaperManager.getInstance(this).setStream(wpStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, 
                                       Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setWallpaperViaIntent(nPosition);
            } 
        }
    }

    private boolean wallpaperPending = false;
    
    private void setWallpaperViaIntent(final int nPosition) {
        if (canSetWallpaper) {
            final String sAssetPath = getPhotoAssetPath(nPosition);
                    
            if (sAssetPath != "") {
                // Passing canSetWallpaper, which is true here, names the copy "wallpaper" plus the
                // original extension, made unique by uniqueFileUri.
                final Uri photoFileUri = 
                    copyPhotoToPictures(nPosition, canSetWallpaper);   
                if (photoFileUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, 
                                   Toast.LENGTH_LONG).show();
                    return;
                }
                final Uri wallpaperUri = 
                    getMediaStoreUri(this, new File(photoFileUri.getPath()));
            
                if (wallpaperUri != null) {
                    // ACTION_ATTACH_DATA with a MediaStore content URI lets the user pick an app
                    // that sets the image as wallpaper. The extra "mimeType" repeats the type for
                    // receivers that read it from extras.
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | 
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooserIntent = 
                        Intent.createChooser(intent, 
                        getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
                    getActivityTitleForAnalytics();
           
                    try {
                        // If no activity handles the chooser, the code falls back first to
                        // WallpaperFallback, then to streaming the asset into WallpaperManager as
                        // the pre-GINGERBREAD path does.
                        startActivity(chooserIntent); 
                    } catch (ActivityNotFoundException ex) {
                        if(WallpaperFallback.isAvailable()) {
                            WallpaperFallback.show(this);
                        } else {
                            try {                       
                                if(sAssetPath != "") {
                                    try {       
                                        wallpaperPending = true;
                                        try (final InputStream wpStream = 
                                            getResources().getAssets().open(sAssetPath)) {
                                            WallpaperManager.getInstance(this).setStream(wpStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, 
                                            R.string.failed_to_set_wallpaper, 
                                            Toast.LENGTH_LONG).show();
                                    }
                                }      
                            } catch (NullPointerException e) {
                                // ignored
                            }
                        }
                    }
                }
            } 
        }
    }

    /**
     * Finds the MediaStore image row whose _data column equals the file's absolute path and
     * returns its content URI. For example, _ID 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
     * With no matching row, it inserts one for an existing file and returns the insert result, or
     * returns null if the file does not exist. The cursor is closed on every branch that opens it.
     */
    private static Uri getMediaStoreUri(Context c, File filePathToLookUpMediaStore) {
        final String sFilePath = filePathToLookUpMediaStore.getAbsolutePath();

        final ContentResolver cr = c.getContentResolver();
        final Uri baseUriMediaStore = 
          android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String sQuery = MediaStore.MediaColumns._ID;
        final Cursor cursor = 
            cr.query(baseUriMediaStore, new String[] { sQuery }, "_data=? ", 
                     new String[] { sFilePath }, null);
        
        Uri mediaStoreUri = null;
        
        // A null cursor and an empty result are handled alike: both fall through to the existence
        // check and the insert.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            if (!filePathToLookUpMediaStore.exists()) {
                mediaStoreUri = null; 
                return mediaStoreUri;
            }
            
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, sFilePath);
            // The new row carries only the file path in the DATA column; the broadcast sent by
            // copyPhotoToPictures asks the media scanner to index the file.
            mediaStoreUri =
                c.getContentResolver().insert(
                   MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            final int id = cursor.getInt(cursor.getColumnIndex(
                    MediaStore.MediaColumns._ID));
            cursor.close();
            
            mediaStoreUri = Uri.withAppendedPath(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(id));
        }
        
        return mediaStoreUri;
    }

    /**
     * Copies the asset into a "Music Wallpaper 2019" folder under Pictures, creating it when
     * absent. The name never overwrites an existing file, and the media scanner is asked to index
     * the copy. An IOException during the copy is printed and null returned, as for a position
     * without an asset.
     */
    @SuppressWarnings("deprecation")
    private Uri copyPhotoToPictures(
        final int nPosition, final boolean bAsWallpaper) {
        final String sAssetPath = getPhotoAssetPath(nPosition);
        File file = null;
            
        if (sAssetPath != "") {  
            final Uri uri = Uri.parse(sAssetPath);            
            
            Uri destUri = null;
            
            if (uri != null) {
                final String sLastPathSegment = uri.getLastPathSegment();
                String sFilename = sLastPathSegment;
                // The extension includes its dot, such as ".jpg", and is kept when the base name
                // is replaced below.
                String sExtension = sFilename.substring(sFilename.lastIndexOf("."));
    
                // Make sure we have a reasonable filename and extension
                if (bAsWallpaper) {
                    // Wallpaper copies are always named "wallpaper" with the asset's extension, so
                    // repeated saves become wallpaper.jpg, wallpaper1.jpg and so on.
                    if ((sFilename == null) || ("".equals(sFilename))) {
                        sFilename = "wallpaper";
                        sExtension = ".jpg";
                    } else {
                        sExtension = sFilename.substring(sFilename.lastIndexOf("."));
                        sFilename = "wallpaper";
                    }
                } else {
                    if ((sFilename == null) || ("".equals(sFilename))) {
                        sFilename = "image";
                        sExtension = ".jpg";
                    }
                }
                           
                final File directory;
                
                // From FROYO onward the public Pictures directory comes from its dedicated API;
                // earlier builds build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = 
                        new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), File.separator + 
                        "Music Wallpaper 2019");
                } else {
                    directory =
                        new File(Environment.getExternalStorageDirectory() + 
                                 File.separator + 
                                 Environment.DIRECTORY_PICTURES + File.separator +
                                 "Music Wallpaper 2019");
                }
                
                if (!directory.exists()) {
                    // Creates any missing parent directories as well.
                    directory.mkdirs();
                }
                
                String sDestPath = directory.getAbsolutePath();
                if (sDestPath != null) {
                    sDestPath = uniqueFileUri(sDestPath, sFilename, sExtension);
                    
                    destUri = Uri.parse(sDestPath);
                    if (destUri != null) {
                        file = new File(destUri.getPath());
                    }
                }
                
                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; for a
                        // compressed asset it throws an IOException, which makes this method
                        // return null.
                        final AssetFileDescriptor afd = getResources().getAssets().openFd(sAssetPath);
                        copyStream(afd, file);
                        sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } 
                
                return destUri;
            }
        }
        
        return null;
    }
 
    private static String uniqueFileUri(final String parentPath, 
            final String sFilename, final String sExtension) {
        String sNewFilename = sFilename + sExtension;
        File currentFile = new File(parentPath, sNewFilename);

        // increment to make the name unique
        int index = 0; 

        while (currentFile.exists()) {
            ++index;                
            sNewFilename = sFilename + index + sExtension;
            currentFile = new File(parentPath, sNewFilename);
        }

        return "file://" + parentPath + File.separator + sNewFilename;
    }
    

    /**
     * Internal copy stream method.
     * 
     * @param afd the source asset
     * @param destination the destination file
     * @throws IOException in case of I/O errors
     */
    private static void copyStream(AssetFileDescriptor afd, File destination) throws IOException {
        InputStream source = null; 
        OutputStream target = null;
        
        try {
          // Copies through buffered streams in 8 KB chunks until read returns -1. Errors are
          // printed and rethrown, so copyPhotoToPictures sees the IOException and returns null.
          final byte[] buffer = new byte[8192];
          source = new BufferedInputStream(afd.createInputStream());
          target = new BufferedOutputStream(new FileOutputStream(destination));
      
          int length;
          while ((length = source.read(buffer)) != -1){
            target.write(buffer, 0, length);
          }

          source.close();
          target.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs whether or not the copy failed, so both streams are closed even when the copy
            // stops part-way.
            try {
              if (source != null) {
                  source.close();
              }
          
              if (target != null) {
                  target.close();
              }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }    


    /**
     * Created in onCreate before the adapter exists and passed to every page fragment.
     */
    private CaptionHelper captionHelper = null;

    /**
     * Holds the current caption state for all pages; onCreate and onRestoreInstanceState overwrite
     * this initial value.
     */
    private boolean captionsVisible = captionsAllowed;
    
    private void updateFragment(
        final int nPosition, final boolean bCaptionVisible, 
        final boolean showAnimation) {
        // The bounds check matters because onPageScrolled passes position + 1, which equals
        // getCount on the last page and is skipped here.
        if ((nPosition >= 0) && (nPosition < adapter.getCount()) ) {
            // instantiateItem returns the live fragment for the position, or builds one through
            // getItem, so the caption state reaches the page either way.
            final PhotoViewerFragment fragment = 
              (PhotoViewerFragment) adapter.instantiateItem(this.pager,
          	      nPosition);
            
            if (fragment != null) {
                fragment.showCaption(bCaptionVisible, showAnimation);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        // Stores the toggle under "CaptionState", the key that onCreate and onRestoreInstanceState
        // read back with a default of true.
        if (savedInstanceState != null) {
            // Save caption visibility to the saved state.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }
    
      @Override
      protected void onRestoreInstanceState(final Bundle savedInstanceState) {
          if (savedInstanceState != null) {
              // Restored before super, so that captionsVisible is current before the base restore
              // runs.
              captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
          }
          
          super.onRestoreInstanceState(savedInstanceState);
      }


    @Override
    public final void onPageScrollStateChanged(final int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset
	) {
        // During a swipe both the page being left and the page coming in are given the current
        // caption state, without animation, so neither shows a stale caption.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(final int position) {
        this.pager.currentView = null;
        // The newly selected page is updated without animation to match the current caption state.
        updateFragment(position, captionsVisible, false);
    }
}
