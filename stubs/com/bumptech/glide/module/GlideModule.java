/*
 * Stand-in for Glide's GlideModule, under the member name that the project uses: a class that the
 * manifest names with the meta-data value "GlideModule" sets Glide's options through a(builder).
 */
package com.bumptech.glide.module;

import com.bumptech.glide.GlideBuilder;

public interface GlideModule {
  void a(GlideBuilder builder);
}
