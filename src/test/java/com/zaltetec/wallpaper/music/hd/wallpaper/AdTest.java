/*
 * Checks, on each gallery screen, that the ad area holds one content banner at start, that exactly
 * one reload replaces it after the delay, and that destroying a screen cancels that reload.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import adnetwork.BannerView;

public class AdTest extends Screens {

  public AdTest(Class<? extends AndromoActivity> screen) {
    super(screen);
  }

  /**
   * Asserts one child, so banners must replace each other and not accumulate, and checks that its
   * unit id is the CONTENT name.
   */
  private static View banner(ActivityController<? extends AndromoActivity> controller) {
    ViewGroup adArea = (ViewGroup)controller.get().findViewById(R.id.contentAdLayout);
    assertEquals(1, adArea.getChildCount());
    BannerView banner = (BannerView)adArea.getChildAt(0);
    assertEquals(AdConfig.Placement.CONTENT.name(), banner.getAdUnitId());
    return banner;
  }

  @Test
  public void bannerLoadsAtStartAndAgainAfterTheDelay() {
    ActivityController<? extends AndromoActivity> controller = start(screen, null);
    View first = banner(controller);
    // Three seconds passes the 2000 ms delay; Screens.idle alone advances only 20 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    View second = banner(controller);
    assertNotSame(first, second);
    // Ten more seconds bring no new banner, because the reload runs once.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertSame(second, banner(controller));

    ActivityController<? extends AndromoActivity> closed = start(screen, null);
    View only = banner(closed);
    // Destroying the screen before the delay removes the posted reload.
    closed.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertSame(only, banner(closed));
  }
}
