package com.zaltetec.wallpaper.music.hd.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class PagingTest {
  private final Class<? extends AndromoActivity> screen;

  public PagingTest(Class<? extends AndromoActivity> screen) {
    this.screen = screen;
  }

  @Parameters(name = "{0}")
  public static List<Object[]> screens() {
    return Screens.ALL;
  }

  @Test
  public void swipeAndSetCurrentItemSelectAnotherPhoto() {
    Activity activity = Screens.launch(screen);
    PhotoViewPager pager = Screens.pager(activity);
    String[] titles = Screens.array(activity, "titles");

    pager.currentView = new View(activity);
    Screens.swipeLeft(activity);
    assertEquals(1, pager.getCurrentItem());
    assertEquals(titles[1], Screens.shownTitle(activity));
    // The screen's page-selected callback clears the view.
    assertNull(pager.currentView);

    pager.currentView = new View(activity);
    pager.setCurrentItem(2, false);
    Screens.idle();
    assertEquals(titles[2], Screens.shownTitle(activity));
    assertNull(pager.currentView);

    // A short drag springs back to the same page.
    Screens.swipe(activity, pager.getWidth() * 0.6f, pager.getWidth() * 0.8f);
    assertEquals(titles[2], Screens.shownTitle(activity));
  }

  @Test
  public void indexPositionPicksTheFirstPhotoShown() {
    Activity second = Screens.start(screen, new Intent().putExtra("index_position", 1)).get();
    assertEquals(Screens.array(second, "titles")[1], Screens.shownTitle(second));

    Activity none = Screens.start(screen, new Intent().putExtra("index_position", -1)).get();
    assertEquals(Screens.array(none, "titles")[0], Screens.shownTitle(none));
  }
}
