/*
 * Base for the app's screens: onCreate applies the detail theme overrides, lets the subclass set
 * its layout, then shows or hides the action bar, tints the status bar and schedules one delayed
 * ad reload on the main thread. Subclasses answer the abstract hooks, which onCreate reads in that
 * order. onResume logs a screen view each time the screen comes forward. onDestroy cancels the
 * pending reload, so a closed screen never reloads its ads.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;

/**
 * The base of the app's screens: it lays out the screen through the hooks that each screen
 * overrides, sets up its action bar, logs the screen view and, a short time after the start, asks
 * the screen to load its ads again.
 */
public abstract class AndromoActivity extends FragmentActivity {
  private static final String TAG = "AndromoActivity";
  /** How long after the start onDelayedAdLoad runs. */
  private static final long DELAYED_AD_LOAD_MILLIS = 2000;

  /**
   * Bound to the main looper so onDelayedAdLoad runs on the UI thread, where views may be touched.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Kept in a field so onDestroy can remove exactly this callback.
   */
  private final Runnable delayedAdLoad = new Runnable() {
    public void run() {
      onDelayedAdLoad();
    }
  };

  /** Whether a parent screen of this app can be reached, which shows the Up arrow. */
  protected abstract boolean isParentReachable();

  /** Whether this is a detail screen, which takes getDetailOverridesResId() over the theme. */
  protected abstract boolean isDetailActivity();

  protected abstract boolean isToolbarEnabled();

  /** Whether the status bar takes the action bar's colour. */
  protected boolean getHandleCustomWindowColor() {
    return true;
  }

  protected int getDetailOverridesResId() {
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  /** The class names of the screens that this one is reached from. */
  public abstract String[] getParentClassNamesArray();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  /** Sets the screen's layout. */
  protected abstract void setContentView();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The style must be applied before super.onCreate and setContentView, because views inflated
    // earlier keep the old theme.
    if (isDetailActivity()) {
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }
    super.onCreate(savedInstanceState);
    setContentView();

    ActionBar actionBar = getActionBar();
    if (isToolbarEnabled()) {
      actionBar.show();
      // The Up arrow appears only when a parent screen can be reached; StartTest expects none for
      // launcher entries.
      actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
    }
    else {
      actionBar.hide();
    }
    if (getHandleCustomWindowColor()) {
      TypedValue colorPrimary = new TypedValue();
      // With resolveRefs true, data holds the final colour value and not a reference to it.
      getTheme().resolveAttribute(android.R.attr.colorPrimary, colorPrimary, true);
      getWindow().setStatusBarColor(colorPrimary.data);
    }
    // Posted once per creation, and a recreated screen posts again. With 2000 ms, a screen left
    // idle for 3 s sees the reload, while one destroyed sooner does not.
    handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The screen view that analytics would record.
    Log.i(TAG, "Screen view: " + getActivityTypeForAnalytics() + " \"" + getActivityTitleForAnalytics() + "\"");
  }

  @Override
  protected void onDestroy() {
    handler.removeCallbacks(delayedAdLoad);
    super.onDestroy();
  }

  /** Runs once, a short time after the start; screens load their ads again here. */
  public void onDelayedAdLoad() {
    Log.d(TAG, "Delayed ad load");
  }

  protected void setToolbarTitle(int titleResId) {
    getActionBar().setTitle(titleResId);
  }

  /**
   * Finds whether a screen's parent is part of this app.
   */
  public static class ParentResolver {

    /** True when a class that the activity names as its parent is an activity of this app. */
    public boolean isReachable(AndromoActivity activity, String style) {
      // An empty array gives false, and the first declared class ends the search.
      for (String className : activity.getParentClassNamesArray()) {
        try {
          activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
          return true;
        }
        catch (PackageManager.NameNotFoundException e) {
          // Not a screen of this app; try the next.
        }
      }
      return false;
    }
  }
}
