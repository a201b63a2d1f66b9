/*
 * Names ad placements; AdLoader hands each one's name to the banner.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

/**
 * The places in the app that show an ad.
 */
public final class AdConfig {

  public enum Placement {
    /** The banner under a gallery's photos. */
    CONTENT
  }
}
