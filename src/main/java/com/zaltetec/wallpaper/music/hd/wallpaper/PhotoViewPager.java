/*
 * A ViewPager with one extra public field, currentView, which screens set and clear; the
 * two-argument constructor lets layouts inflate it.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gallery screens' pager of photo pages.
 */
public class PhotoViewPager extends ViewPager {
  /** The page view that the pager tracks; the screens clear it when another page is selected. */
  public View currentView;

  public PhotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
