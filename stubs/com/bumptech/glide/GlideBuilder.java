/*
 * Stand-in for Glide's GlideBuilder, with the option as a field that the project sets: the options
 * that the GlideModules set before Glide is built.
 */
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class GlideBuilder {
  /** The format that bitmaps are decoded in. */
  public DecodeFormat decodeFormat = DecodeFormat.PREFER_RGB_565;
}
