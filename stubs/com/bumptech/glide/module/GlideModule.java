/*
 * Stand-in for Glide's GlideModule, with the parameter list that the project uses: a class that
 * the manifest names with the meta-data value "GlideModule" sets Glide's options through
 * applyOptions(builder).
 */
package com.bumptech.glide.module;

import com.bumptech.glide.GlideBuilder;

public interface GlideModule {
  void applyOptions(GlideBuilder builder);
}
