/*
 * Checks on each gallery that sharing starts a chooser wrapping an image SEND, whether it comes
 * from the action bar item, the options menu or the long-press menu. The SEND's content URI must
 * read back the bytes of the photo in sight, and nothing may start when the photo cannot be
 * copied.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShareTest extends Screens {

  public ShareTest(Class<? extends AndromoActivity> screen) {
    super(screen);
  }

  /** Checks the chooser that the screen started, and that it hands on the photo at position. */
  static void assertSharesPhoto(Activity activity, int position) throws Exception {
    // Takes the oldest started intent not yet read, so each call checks the next share.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/*", send.getType());
    // Masking checks this flag alone, so other flags may also be set.
    assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", stream.getScheme());
    assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
    // Reading through the app's provider and comparing with the asset proves the copy is whole.
    try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
      assertArrayEquals(asset(activity, photoPath(activity, position)), readAll(in));
    }
  }

  @Test
  public void shareActionSendsTheShownPhoto() throws Exception {
    Activity activity = launch(screen);
    // Share stands in the action bar itself, with its icon.
    TextView share = (TextView)activity.getWindow().getDecorView().findViewById(R.id.share);
    // Index 0 is the left compound drawable, the icon.
    assertNotNull(share.getCompoundDrawables()[0]);

    share.performClick();
    assertSharesPhoto(activity, 0);

    swipeLeft(activity);
    // After the swipe, the menu item must share the new page's photo.
    shadowOf(activity).clickMenuItem(R.id.share);
    assertSharesPhoto(activity, 1);
  }

  @Test
  public void longPressMenuShares() throws Exception {
    Activity activity = launch(screen);
    shownPage(activity).findViewById(R.id.photo).performLongClick();
    // Robolectric shows the context menu as an AlertDialog, whose list holds its items.
    AlertDialog menu = (AlertDialog)ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
    ListView items = menu.getListView();
    // Two items: set as wallpaper first, share second.
    assertEquals(2, items.getCount());
    assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), items.getAdapter().getItem(0).toString());
    assertEquals(activity.getString(R.string.photo_context_menu_share), items.getAdapter().getItem(1).toString());

    // Position 1 is the share item.
    shadowOf(items).performItemClick(1);
    assertSharesPhoto(activity, 0);
  }

  @Test
  public void shareActionStartsNothingWhenThePhotoCannotBeCopied() throws Exception {
    Activity activity = launch(screen);
    // A plain file where the files directory should be makes the copy fail.
    File files = activity.getFilesDir();
    // delete and createNewFile must both succeed for the setup to hold.
    assertTrue(files.delete() && files.createNewFile());

    shadowOf(activity).clickMenuItem(R.id.share);
    // No chooser means the failed copy stopped the share.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
