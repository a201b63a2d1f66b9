/*
 * Stand-in for the Android support library's ViewPager, with the parameter lists that the project
 * calls. It lays its pages side by side and scrolls to the current one, keeps the current page and
 * its neighbours instantiated through the adapter, moves on setCurrentItem and on a horizontal
 * swipe, and tells its listener.
 */
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

  /**
   * The library's onPageScrolled also takes positionOffsetPixels, and its state 2 (settling) is
   * never reported here, since moves are made at once.
   */
  public interface OnPageChangeListener {
    /**
     * The pages scrolled: position is the page at the left edge, positionOffset (0 to 1) how far
     * the next page has come in.
     */
    void onPageScrolled(int position, float positionOffset);

    /** The page at position became the current one. */
    void onPageSelected(int position);

    /** The scroll state changed: 0 idle, 1 dragged. */
    void onPageScrollStateChanged(int state);
  }

  private final SparseArray<Object> pages = new SparseArray<>();
  private final int touchSlop;
  private FragmentStatePagerAdapter adapter;
  private OnPageChangeListener listener;
  private int currentItem;
  private int pageMargin;
  private float downX;
  private boolean dragging;

  public ViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setAdapter(FragmentStatePagerAdapter adapter) {
    this.adapter = adapter;
    requestLayout();
  }

  public void setOnPageChangeListener(OnPageChangeListener listener) {
    this.listener = listener;
  }

  public void setPageMargin(int pageMargin) {
    this.pageMargin = pageMargin;
    requestLayout();
  }

  public int getCurrentItem() {
    return currentItem;
  }

  /** Makes item the current page; the move is always made at once, smoothScroll or not. */
  public void setCurrentItem(int item, boolean smoothScroll) {
    // A null adapter throws here and an empty one clamps item to 0, while the library just returns
    // for both.
    item = Math.max(0, Math.min(item, adapter.getCount() - 1));
    if (item != currentItem) {
      currentItem = item;
      if (listener != null) {
        listener.onPageSelected(item);
      }
    }
    scrollToPage(0);
    requestLayout();
  }

  /** Destroys the pages that are no longer the current one or beside it, and creates the rest. */
  private void populate() {
    if (adapter == null) {
      return;
    }
    int first = Math.max(0, currentItem - 1);
    int last = Math.min(adapter.getCount() - 1, currentItem + 1);
    for (int index = pages.size() - 1; index >= 0; index--) {
      int position = pages.keyAt(index);
      if (position < first || position > last) {
        adapter.destroyItem(this, position, pages.valueAt(index));
        pages.removeAt(index);
      }
    }
    for (int position = first; position <= last; position++) {
      if (pages.get(position) == null) {
        pages.put(position, adapter.instantiateItem(this, position));
      }
    }
    adapter.finishUpdate(this);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = getDefaultSize(0, widthMeasureSpec);
    int height = getDefaultSize(0, heightMeasureSpec);
    setMeasuredDimension(width, height);
    populate();
    for (int index = 0; index < getChildCount(); index++) {
      getChildAt(index).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int pageWidth = right - left + pageMargin;
    for (int index = 0; index < getChildCount(); index++) {
      View child = getChildAt(index);
      int pageLeft = positionOf(child) * pageWidth;
      child.layout(pageLeft, 0, pageLeft + right - left, bottom - top);
    }
    scrollToPage(0);
  }

  /** The position of the page that child shows, or -1 (laid out out of sight) for none. */
  private int positionOf(View child) {
    for (int index = 0; index < pages.size(); index++) {
      if (adapter.isViewFromObject(child, pages.valueAt(index))) {
        return pages.keyAt(index);
      }
    }
    return -1;
  }

  /** Scrolls to the current page moved on by dragOffset pixels, and tells the listener of a move. */
  private void scrollToPage(int dragOffset) {
    int pageWidth = getWidth() + pageMargin;
    if (adapter == null || getWidth() == 0) {
      return;
    }
    int x = Math.max(0, Math.min(currentItem * pageWidth + dragOffset, (adapter.getCount() - 1) * pageWidth));
    if (x == getScrollX()) {
      return;
    }
    scrollTo(x, 0);
    if (listener != null) {
      listener.onPageScrolled(x / pageWidth, (x % pageWidth) / (float)pageWidth);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return trackDrag(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    trackDrag(event);
    if (dragging) {
      scrollToPage((int)(downX - event.getX()));
    }
    int action = event.getActionMasked();
    if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
      // A drag over a third of the page moves on one page; a shorter one springs back.
      float dragged = action == MotionEvent.ACTION_UP ? downX - event.getX() : 0;
      // The library also moves on a fast fling and otherwise snaps by its own offset threshold,
      // not a fixed third.
      int step = Math.abs(dragged) > getWidth() / 3f ? (int)Math.signum(dragged) : 0;
      dragging = false;
      if (listener != null) {
        listener.onPageScrollStateChanged(0);
      }
      setCurrentItem(currentItem + step, true);
    }
    return true;
  }

  /** Notes where a touch began, and whether it has become a horizontal drag. */
  private boolean trackDrag(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downX = event.getX();
      dragging = false;
    }
    else if (!dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
      dragging = true;
      if (listener != null) {
        listener.onPageScrollStateChanged(1);
      }
    }
    return dragging;
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle state = new Bundle();
    state.putParcelable("superState", super.onSaveInstanceState());
    state.putInt("currentItem", currentItem);
    // A null adapter throws here and in onRestoreInstanceState; the library saves without adapter
    // state and restores it on setAdapter.
    state.putParcelable("adapterState", adapter.saveState());
    return state;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    Bundle bundle = (Bundle)state;
    super.onRestoreInstanceState(bundle.getParcelable("superState"));
    currentItem = bundle.getInt("currentItem");
    adapter.restoreState(bundle.getParcelable("adapterState"), getContext().getClassLoader());
    requestLayout();
  }
}
