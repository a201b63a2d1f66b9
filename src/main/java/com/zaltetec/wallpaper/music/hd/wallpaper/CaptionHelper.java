/*
 * Shows or hides a caption view, either at once or with a fade whose end action settles its final
 * state; one instance is shared per application context.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.content.Context;
import android.view.View;

/**
 * Shows and hides the captions of the photo pages; there is one per app.
 */
public final class CaptionHelper {
  private static CaptionHelper instance;
  private final Context application;

  private CaptionHelper(Context application) {
    this.application = application;
  }

  public static synchronized CaptionHelper getInstance(Context context) {
    Context application = context.getApplicationContext();
    // Rebuilt when the application context changes, as when a test run starts a fresh application.
    if (instance == null || instance.application != application) {
      instance = new CaptionHelper(application);
    }
    return instance;
  }

  /** Shows or hides caption, fading it in or out when animate is true. */
  public void showCaption(final View caption, final boolean visible, boolean animate) {
    // Cancelling first stops an earlier fade's end action from overriding this call.
    caption.animate().cancel();
    if (!animate) {
      caption.setAlpha(1f);
      caption.setVisibility(visible ? View.VISIBLE : View.GONE);
      return;
    }
    if (visible && caption.getVisibility() != View.VISIBLE) {
      // Starting a hidden caption at alpha 0 makes the fade-in visible.
      caption.setAlpha(0f);
      caption.setVisibility(View.VISIBLE);
    }
    caption.animate()
      .alpha(visible ? 1f : 0f)
      .setDuration(application.getResources().getInteger(android.R.integer.config_mediumAnimTime))
      .withEndAction(new Runnable() {
        public void run() {
          caption.setVisibility(visible ? View.VISIBLE : View.GONE);
          // Alpha goes back to 1 after a fade-out, so the hidden view is opaque when it is next
          // shown.
          caption.setAlpha(1f);
        }
      });
  }
}
