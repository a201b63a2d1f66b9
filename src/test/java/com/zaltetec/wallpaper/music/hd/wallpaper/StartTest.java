/*
 * Finds every launcher entry the app declares and starts its screen with that intent. For each one
 * it checks the action bar, its title, the absent Up arrow, the first photo and the ad banner,
 * then draws the window into a PNG. The sorted list of started screens must equal the four
 * galleries, so each gallery has exactly one entry.
 */
package com.zaltetec.wallpaper.music.hd.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher would: each gallery screen from its own launcher entry, and saves a
 * screenshot of each under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

  @Test
  public void eachLauncherEntryOpensItsGalleryOnTheFirstPhoto() throws Exception {
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
    List<String> started = new ArrayList<>();
    File screenshots = new File("target/screenshots");
    // mkdirs creates the folder on the first run; the relative path resolves against the working
    // directory.
    screenshots.mkdirs();

    for (ResolveInfo entry : entries) {
      Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
      @SuppressWarnings("unchecked")
      Class<? extends AndromoActivity> screen = (Class<? extends AndromoActivity>)Class.forName(entry.activityInfo.name);
      AndromoActivity activity = Screens.start(screen, intent).get();
      started.add(screen.getSimpleName());

      ActionBar actionBar = activity.getActionBar();
      assertTrue(actionBar.isShowing());
      // The title comes from the entry's label, as the launcher shows it.
      assertEquals(entry.loadLabel(activity.getPackageManager()).toString(), actionBar.getTitle().toString());
      // Masking with DISPLAY_HOME_AS_UP must give 0, meaning no Up arrow.
      assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
      assertEquals(0, Screens.pager(activity).getCurrentItem());
      assertEquals(Screens.array(activity, "titles")[0], Screens.shownTitle(activity));
      assertEquals(1, ((ViewGroup)activity.findViewById(R.id.contentAdLayout)).getChildCount());

      View window = activity.getWindow().getDecorView();
      // Native graphics mode lets the drawn bitmap hold real pixels.
      Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
      window.draw(new Canvas(screenshot));
      try (FileOutputStream out = new FileOutputStream(new File(screenshots, screen.getSimpleName() + ".png"))) {
        // PNG is lossless, so the quality of 100 has no effect.
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
    // Sorting removes any dependence on the order in which the package manager lists entries.
    started.sort(null);
    assertEquals(List.of("Gallery163863_Content", "Gallery163867_Content", "Gallery163870_Content", "Gallery163873_Content"), started);
  }
}
