/*
 * Stand-in for the Glide image loader: one per app, set up by every GlideModule that the manifest
 * names, and decoding a photo from the app's assets into an ImageView in the bitmap format that
 * the modules chose.
 */
package com.bumptech.glide;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

import java.io.IOException;
import java.io.InputStream;

public class Glide {
  private static Glide glide;
  private final Context context;
  private final Bitmap.Config bitmapConfig;

  private Glide(Context context, GlideBuilder builder) {
    this.context = context;
    bitmapConfig = builder.decodeFormat == DecodeFormat.PREFER_ARGB_8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
  }

  public static synchronized Glide get(Context context) {
    Context application = context.getApplicationContext();
    if (glide == null || glide.context != application) {
      GlideBuilder builder = new GlideBuilder();
      try {
        Bundle metaData = application.getPackageManager()
          .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // An app with no meta-data throws here, while Glide skips the scan.
        for (String name : metaData.keySet()) {
          if ("GlideModule".equals(metaData.get(name))) {
            ((GlideModule)Class.forName(name).getDeclaredConstructor().newInstance()).applyOptions(builder);
          }
        }
      }
      catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
        throw new IllegalStateException("Cannot apply the manifest's GlideModules", e);
      }
      glide = new Glide(application, builder);
    }
    return glide;
  }

  /** Decodes the asset at assetPath into target. */
  public void loadAsset(String assetPath, ImageView target) {
    // Decodes at once on the calling thread at full size and uncached, while Glide loads in the
    // background and scales to the view.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = bitmapConfig;
    try (InputStream in = context.getAssets().open(assetPath)) {
      target.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
    }
    catch (IOException e) {
      Log.w("Glide", "Cannot load " + assetPath, e);
    }
  }
}
