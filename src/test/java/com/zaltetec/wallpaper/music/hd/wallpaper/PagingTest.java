/*
 * Checks on each gallery that swipes and setCurrentItem change the shown photo and clear the
 * pager's currentView, that a short drag springs back, and that the index_position extra picks the
 * opening photo.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import org.junit.Test;

public class PagingTest extends Screens {

  public PagingTest(Class<? extends AndromoActivity> screen) {
    super(screen);
  }

  @Test
  public void swipeAndSetCurrentItemSelectAnotherPhoto() {
    Activity activity = launch(screen);
    PhotoViewPager pager = pager(activity);
    String[] titles = array(activity, "titles");

    // A placeholder view whose clearing shows that the page-selected callback ran.
    pager.currentView = new View(activity);
    swipeLeft(activity);
    assertEquals(1, pager.getCurrentItem());
    assertEquals(titles[1], shownTitle(activity));
    // The screen's page-selected callback clears the view.
    assertNull(pager.currentView);

    pager.currentView = new View(activity);
    // false jumps without animation.
    pager.setCurrentItem(2, false);
    idle();
    assertEquals(titles[2], shownTitle(activity));
    assertNull(pager.currentView);

    // A short drag springs back to the same page.
    swipe(activity, pager.getWidth() * 0.6f, pager.getWidth() * 0.8f);
    assertEquals(titles[2], shownTitle(activity));
  }

  @Test
  public void indexPositionPicksTheFirstPhotoShown() {
    // Index 1 opens on the second title.
    Activity second = start(screen, new Intent().putExtra("index_position", 1)).get();
    assertEquals(array(second, "titles")[1], shownTitle(second));

    // A negative index falls back to the first photo.
    Activity none = start(screen, new Intent().putExtra("index_position", -1)).get();
    assertEquals(array(none, "titles")[0], shownTitle(none));
  }
}
