/*
 * Checks the captions menu item on each gallery: it fades the current page's caption, hides other
 * live pages at once and applies to pages made later. It also checks that the choice survives
 * recreation and that pages show the asset photo decoded to ARGB_8888.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class CaptionTest extends Screens {

  public CaptionTest(Class<? extends AndromoActivity> screen) {
    super(screen);
  }

  /**
   * Returns the visibility of the caption panel on the live page whose title is at position; that
   * page must be live, because pageTitled gives null otherwise.
   */
  private static int caption(Activity activity, int position) {
    return pageTitled(activity, array(activity, "titles")[position]).findViewById(R.id.caption_panel).getVisibility();
  }

  @Test
  public void captionsItemTogglesTheLivePagesAndLaterOnes() {
    Activity activity = launch(screen);
    assertEquals(View.VISIBLE, caption(activity, 0));

    shadowOf(activity).clickMenuItem(R.id.captions);
    // The current page fades out; the page beside it hides at once.
    assertEquals(View.VISIBLE, caption(activity, 0));
    // Page 1 is live as the pager's neighbour, so it gets the non-animated hide.
    assertEquals(View.GONE, caption(activity, 1));
    // The fade ends by hiding the caption.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.GONE, caption(activity, 0));

    // Swiping to page 1 builds page 2, which must take the stored choice.
    swipeLeft(activity);
    assertEquals(View.GONE, caption(activity, 2));

    shadowOf(activity).clickMenuItem(R.id.captions);
    idle();
    assertEquals(View.VISIBLE, caption(activity, 0));
    assertEquals(View.VISIBLE, caption(activity, 1));
    assertEquals(View.VISIBLE, caption(activity, 2));
  }

  @Test
  public void recreationKeepsTheCaptionStateAndThePage() {
    ActivityController<? extends AndromoActivity> controller = start(screen, null);
    shadowOf(controller.get()).clickMenuItem(R.id.captions);
    swipeLeft(controller.get());

    // recreate rebuilds the activity and restores its fragments from saved state, where the
    // caption helper field is lost.
    controller.recreate();
    idle();
    Activity activity = controller.get();
    assertEquals(1, pager(activity).getCurrentItem());
    assertEquals(array(activity, "titles")[1], shownTitle(activity));
    // Pages 0, 1 and 2 are live around page 1.
    assertEquals(3, pager(activity).getChildCount());
    assertEquals(3, activity.getFragmentManager().getFragments().size());
    assertEquals(View.GONE, caption(activity, 1));

    // The screen itself kept "captions off": the next press shows them.
    shadowOf(activity).clickMenuItem(R.id.captions);
    idle();
    assertEquals(View.VISIBLE, caption(activity, 2));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void pagesShowTheirPhotoDecodedAsGlideConfigurationAsks() throws Exception {
    // Native graphics mode decodes real pixels, so the shown bitmap can be compared with the asset
    // decoded here.
    Activity activity = launch(screen);
    for (int position = 0; position < 2; position++) {
      View page = pageTitled(activity, array(activity, "titles")[position]);
      Bitmap shown = ((BitmapDrawable)((ImageView)page.findViewById(R.id.photo)).getDrawable()).getBitmap();
      assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
      try (InputStream in = activity.getAssets().open(photoPath(activity, position))) {
        Bitmap photo = BitmapFactory.decodeStream(in);
        // Matching the pixel at (10, 10) shows the right asset was loaded without distortion.
        assertEquals(photo.getPixel(10, 10), shown.getPixel(10, 10));
      }
    }
  }
}
