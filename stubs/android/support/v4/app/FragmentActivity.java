/*
 * Stand-in for the Android support library's FragmentActivity: a framework Activity whose
 * getSupportFragmentManager() hands on to the framework's fragment manager.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
  public FragmentManager getSupportFragmentManager() {
    // A new wrapper on each call, unlike the library.
    return new FragmentManager(getFragmentManager());
  }
}
