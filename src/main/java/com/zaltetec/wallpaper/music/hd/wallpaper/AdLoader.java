/*
 * Fills a screen's ad area with one new banner and clears it first, so repeated loads replace the
 * banner instead of stacking them; the placement's enum name becomes the banner's unit id.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

import adnetwork.BannerView;

/**
 * Puts the ad network's banner for a placement into a screen's ad area.
 */
public final class AdLoader {

  /** Replaces what layout holds with a banner for the placement. */
  public static void load(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
    layout.removeAllViews();
    layout.addView(new BannerView(activity, placement.name()));
  }
}
