/*
 * Checks the set-as-wallpaper flow on each gallery. With storage permission, the photo in sight is
 * saved under Pictures, added to a fake MediaStore and offered through an ATTACH_DATA chooser.
 * Without it, the screen asks, after a rationale dialog when one is due, and acts only on a grant.
 * Below API 9 it sets the wallpaper directly and toasts the change it started; below API 5 the
 * wallpaper item is absent.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WallpaperTest extends Screens {
  /**
   * The one permission the save requests, under request code 2.
   */
  private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

  public WallpaperTest(Class<? extends AndromoActivity> screen) {
    super(screen);
  }

  /** Checks that the photo at position was saved as name, registered, and offered to be set. */
  private static void assertOffered(Activity activity, LegacyMediaStore mediaStore, int position, String name) throws Exception {
    // Each save goes into a fixed folder under the public Pictures directory.
    File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Music Wallpaper 2019/" + name);
    assertArrayEquals(asset(activity, photoPath(activity, position)), Files.readAllBytes(saved.toPath()));
    // The last inserted path must be the saved file, which shows the save registered it.
    assertEquals(saved.getAbsolutePath(), mediaStore.paths.get(mediaStore.paths.size() - 1));

    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
    // NEW_TASK is checked by masking, so other flags may also be set.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    // The data URI ends in the id the fake store returned for its last insert, which equals the
    // number of paths.
    assertEquals("content://media/external/images/media/" + mediaStore.paths.size(), attach.getData().toString());
    assertEquals("image/*", attach.getType());
    int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    // Both the read and the write grants must be set on the attach intent.
    assertEquals(grants, attach.getFlags() & grants);
  }

  @Test
  public void grantedSetAsWallpaperSavesRegistersAndOffersThePhoto() throws Exception {
    // Installed first, so the provider already serves the MediaStore authority when the screen
    // saves.
    LegacyMediaStore mediaStore = LegacyMediaStore.install();
    Activity activity = launch(screen);
    shadowOf(activity.getApplication()).grantPermissions(STORAGE);

    shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
    assertOffered(activity, mediaStore, 0, "wallpaper.jpg");

    swipeLeft(activity);
    shownPage(activity).findViewById(R.id.photo).performLongClick();
    ListView items = ((AlertDialog)ShadowDialog.getLatestDialog()).getListView();
    shadowOf(items).performItemClick(0);
    // wallpaper.jpg is taken, so the second save becomes wallpaper1.jpg.
    assertOffered(activity, mediaStore, 1, "wallpaper1.jpg");

    // With no app for the chooser, nor a wallpaper picker, the screen says it failed.
    shadowOf(activity.getApplication()).checkActivities(true);
    shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
    assertEquals(activity.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void withoutPermissionItAsksAfterTheRationale() throws Exception {
    LegacyMediaStore mediaStore = LegacyMediaStore.install();
    Activity activity = launch(screen);

    // Without a grant, the first click asks directly, with no rationale.
    shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // Code 2 is the one the results below are sent with.
    assertEquals(2, request.requestCode);
    assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);

    // Now the platform says a rationale is due, so the click must show the dialog first.
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
    AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage().toString());
    assertEquals(activity.getString(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    // assertSame shows the click made no new request.
    assertSame(request, shadowOf(activity).getLastRequestedPermission());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Cancel leaves the permission unrequested.
    assertSame(request, shadowOf(activity).getLastRequestedPermission());

    shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
    dialog = (AlertDialog)ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Pressing OK makes the request again with code 2.
    assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

    // A denial or an empty answer does nothing; a grant sets the page shown.
    shadowOf(activity).clearNextStartedActivities();
    // The swipe makes page 1 the one a grant will set.
    swipeLeft(activity);
    activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
    // An empty answer, as when the request is interrupted, must not count as a grant.
    activity.onRequestPermissionsResult(2, new String[0], new int[0]);
    assertNull(shadowOf(activity).getNextStartedActivity());
    activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
    // Named wallpaper.jpg because this test saved nothing before.
    assertOffered(activity, mediaStore, 1, "wallpaper.jpg");
  }

  @Test
  public void belowApi9ThePhotoIsSetDirectlyAndItsChangeToasted() throws Exception {
    Activity activity = launch(screen);
    shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    int sdk = Build.VERSION.SDK_INT;
    // GINGERBREAD is API 9, so the level seen during the click is 8.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD - 1);
    try {
      shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
    }
    finally {
      // Restored in finally so that a failing click cannot leak the fake level into other tests.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
    assertNull(shadowOf(activity).getNextStartedActivity());
    // The bitmap in the shadow WallpaperManager shows the photo was set directly, with no chooser.
    assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

    // The first change after the direct set is toasted as a success.
    activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    idle();
    assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    // A later change that the screen did not start shows nothing.
    activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    idle();
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void unsupportedDeviceOffersNoWallpaperItem() {
    int sdk = Build.VERSION.SDK_INT;
    // ECLAIR is API 5, so the screen is built at level 4.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR - 1);
    ActivityController<? extends AndromoActivity> controller;
    try {
      // Only construction sees the lowered level and setup runs at the real one, so the screen
      // must settle wallpaper support when it is built.
      controller = Robolectric.buildActivity(screen);
    }
    finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
    Activity activity = controller.setup().get();
    idle();

    RoboMenu menu = new RoboMenu(activity);
    // A fresh RoboMenu lets the test read the items that onCreateOptionsMenu adds.
    activity.onCreateOptionsMenu(menu);
    assertNull(menu.findItem(R.id.set_as_wallpaper));
    assertNotNull(menu.findItem(R.id.captions));
    shownPage(activity).findViewById(R.id.photo).performLongClick();
    ListView items = ((AlertDialog)ShadowDialog.getLatestDialog()).getListView();
    // The long-press menu loses its wallpaper item and keeps only share.
    assertEquals(1, items.getCount());
    assertEquals(activity.getString(R.string.photo_context_menu_share), items.getAdapter().getItem(0).toString());
  }
}
