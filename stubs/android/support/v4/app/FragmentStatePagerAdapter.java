/*
 * Stand-in for the Android support library's FragmentStatePagerAdapter: it gives a ViewPager one
 * fragment a page, added to the pager through the framework's fragment manager, and keeps only the
 * saved state of the pages that it destroys.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's class, this is no PagerAdapter and has no setPrimaryItem or startUpdate, so
 * pages get no menu-visibility or user-visible-hint calls.
 */
public abstract class FragmentStatePagerAdapter {
  private final android.app.FragmentManager manager;
  private final ArrayList<Fragment> fragments = new ArrayList<>();
  private final ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
  private FragmentTransaction transaction;

  public FragmentStatePagerAdapter(FragmentManager fm) {
    manager = fm.framework;
  }

  public abstract int getCount();

  public abstract Fragment getItem(int position);

  /** The page's fragment: the one held for the position, or a new one from getItem. */
  public Object instantiateItem(ViewGroup container, int position) {
    Fragment fragment = get(fragments, position);
    if (fragment == null) {
      fragment = getItem(position);
      fragment.setInitialSavedState(get(savedStates, position));
      set(fragments, position, fragment);
      transaction().add(container.getId(), fragment);
    }
    return fragment;
  }

  public void destroyItem(ViewGroup container, int position, Object object) {
    Fragment fragment = (Fragment)object;
    set(savedStates, position, fragment.isAdded() ? manager.saveFragmentInstanceState(fragment) : null);
    set(fragments, position, null);
    transaction().remove(fragment);
  }

  /** Carries out the adds and removes since the last call. */
  public void finishUpdate(ViewGroup container) {
    if (transaction != null) {
      transaction.commitNowAllowingStateLoss();
      transaction = null;
    }
  }

  public boolean isViewFromObject(View view, Object object) {
    return ((Fragment)object).getView() == view;
  }

  public Parcelable saveState() {
    Bundle state = new Bundle();
    state.putParcelableArrayList("states", savedStates);
    for (int position = 0; position < fragments.size(); position++) {
      Fragment fragment = fragments.get(position);
      if (fragment != null && fragment.isAdded()) {
        manager.putFragment(state, "f" + position, fragment);
      }
    }
    return state;
  }

  /** Takes back the saved states, and the live pages that the fragment manager has restored. */
  public void restoreState(Parcelable state, ClassLoader loader) {
    // A null state throws here, while the library's restoreState ignores null.
    Bundle bundle = (Bundle)state;
    bundle.setClassLoader(loader);
    savedStates.clear();
    savedStates.addAll(bundle.<Fragment.SavedState>getParcelableArrayList("states"));
    fragments.clear();
    for (String key : bundle.keySet()) {
      if (key.startsWith("f")) {
        set(fragments, Integer.parseInt(key.substring(1)), (Fragment)manager.getFragment(bundle, key));
      }
    }
  }

  private FragmentTransaction transaction() {
    if (transaction == null) {
      transaction = manager.beginTransaction();
    }
    return transaction;
  }

  private static <T> T get(List<T> list, int position) {
    return position < list.size() ? list.get(position) : null;
  }

  private static <T> void set(List<T> list, int position, T value) {
    while (list.size() <= position) {
      list.add(null);
    }
    list.set(position, value);
  }
}
