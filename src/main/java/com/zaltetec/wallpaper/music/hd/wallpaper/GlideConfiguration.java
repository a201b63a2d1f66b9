package com.zaltetec.wallpaper.music.hd.wallpaper;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * A Glide module whose only change is the single builder assignment below; every other option
 * stays at its default.
 */
public class GlideConfiguration implements GlideModule {

  /**
   * Makes Glide decode images as ARGB_8888.
   *
   * @param builder The builder for Glide options.
   */
  @Override
  public final void applyOptions(final GlideBuilder builder) {
    builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
  }
}
