/*
 * Stand-in for Glide's GlideBuilder, under the field name that the project uses: the options that
 * the GlideModules set before Glide is built.
 */
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class GlideBuilder {
  /** The format that bitmaps are decoded in. */
  public DecodeFormat g = DecodeFormat.PREFER_RGB_565;
}
