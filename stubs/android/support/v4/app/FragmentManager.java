/*
 * Stand-in for the Android support library's FragmentManager: the type that
 * FragmentActivity.getSupportFragmentManager() hands to FragmentStatePagerAdapter. It hands on to
 * the framework's android.app.FragmentManager of the activity.
 */
package android.support.v4.app;

/**
 * Lacks all of the library's manager methods.
 */
public class FragmentManager {
  final android.app.FragmentManager framework;

  FragmentManager(android.app.FragmentManager framework) {
    this.framework = framework;
  }
}
