/*
 * Shared base for tests that run once per gallery screen. The parameter list feeds each screen
 * class to the constructor, and start and launch bring a screen to resume. The readers find the
 * pager, the page in sight and resource arrays named after the gallery. swipe feeds synthetic
 * touch streams to the pager, and photoPath and asset map a position to the photo's bytes in the
 * assets.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The base of the tests that run on each of the four gallery screens: it starts the screens and
 * reads what they show.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public abstract class Screens {
  protected final Class<? extends AndromoActivity> screen;

  protected Screens(Class<? extends AndromoActivity> screen) {
    this.screen = screen;
  }

  /**
   * The {0} name labels each run with its screen class.
   */
  @Parameters(name = "{0}")
  public static List<Object[]> screens() {
    return Arrays.asList(
      new Object[] {Gallery163863_Content.class}, new Object[] {Gallery163867_Content.class},
      new Object[] {Gallery163870_Content.class}, new Object[] {Gallery163873_Content.class});
  }

  /** The gallery's folder name, such as "Gallery163863". */
  static String gallery(Class<?> screen) {
    // Gallery163863_Content becomes Gallery163863.
    return screen.getSimpleName().replace("_Content", "");
  }

  static ActivityController<? extends AndromoActivity> start(Class<? extends AndromoActivity> screen, Intent intent) {
    // setup drives create, start, post-create, resume and visible; idle then runs what those steps
    // posted.
    ActivityController<? extends AndromoActivity> controller = Robolectric.buildActivity(screen, intent).setup();
    idle();
    return controller;
  }

  static AndromoActivity launch(Class<? extends AndromoActivity> screen) {
    return start(screen, new Intent(Intent.ACTION_MAIN)).get();
  }

  static void idle() {
    // Advances the main looper clock by only 20 ms, well short of the 2000 ms delayed ad load.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
  }

  static String[] array(Activity activity, String name) {
    // Builds a name such as Gallery163863_photo_titles; getIdentifier returns 0 when it is absent,
    // which makes getStringArray throw.
    int id = activity.getResources().getIdentifier(gallery(activity.getClass()) + "_photo_" + name, "array", activity.getPackageName());
    return activity.getResources().getStringArray(id);
  }

  static PhotoViewPager pager(Activity activity) {
    return (PhotoViewPager)activity.findViewById(R.id.pager);
  }

  /** The page view that the pager has scrolled into sight. */
  static View shownPage(Activity activity) {
    PhotoViewPager pager = pager(activity);
    for (int index = 0; index < pager.getChildCount(); index++) {
      View page = pager.getChildAt(index);
      // A settled page starts at the pager's scroll offset and spans its width; during a scroll no
      // page matches and the search throws.
      if (page.getLeft() == pager.getScrollX() && page.getWidth() == pager.getWidth()) {
        return page;
      }
    }
    throw new AssertionError("No page in sight");
  }

  static View pageTitled(Activity activity, String title) {
    PhotoViewPager pager = pager(activity);
    for (int index = 0; index < pager.getChildCount(); index++) {
      View page = pager.getChildAt(index);
      // contentEquals compares the CharSequence text without converting it.
      if (title.contentEquals(((TextView)page.findViewById(R.id.photo_title)).getText())) {
        return page;
      }
    }
    // Null when no live page has that title.
    return null;
  }

  static String shownTitle(Activity activity) {
    return ((TextView)shownPage(activity).findViewById(R.id.photo_title)).getText().toString();
  }

  /** A finger drawn across the pager, from fromX to toX, at mid height. */
  static void swipe(Activity activity, float fromX, float toX) {
    PhotoViewPager pager = pager(activity);
    float y = pager.getHeight() / 2f;
    long down = SystemClock.uptimeMillis();
    // All events share one down time; moves follow every 10 ms and the up comes at 120 ms.
    pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
    for (int step = 1; step <= 10; step++) {
      // Linear steps: from 0.9 to 0.1 of a 1000 px pager, step 5 puts x at 500.
      float x = fromX + (toX - fromX) * step / 10;
      pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
    }
    pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, y, 0));
    idle();
  }

  static void swipeLeft(Activity activity) {
    int width = pager(activity).getWidth();
    // A drag from ninety to ten percent of the width brings the next page in.
    swipe(activity, width * 0.9f, width * 0.1f);
  }

  static byte[] asset(Activity activity, String path) throws IOException {
    try (InputStream in = activity.getAssets().open(path)) {
      return readAll(in);
    }
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // transferTo copies to the end of the stream.
    in.transferTo(out);
    return out.toByteArray();
  }

  /** The asset path of the screen's photo at position. */
  static String photoPath(Activity activity, int position) {
    String gallery = gallery(activity.getClass());
    // Position 0 of Gallery163863 maps to Gallery163863/gallery_837868_724619_163863/ plus the
    // first entry of its files array.
    return gallery + "/gallery_837868_724619_" + gallery.substring("Gallery".length()) + "/" + array(activity, "files")[position];
  }
}
