// Stand-in for the wheel view of the android-wheel widget library (see the class comment).
package kankan.wheel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the wheel view of the android-wheel widget library (kankan.wheel.widget.WheelView),
 * in the form the code uses, which no package registry serves. A small vertical, non-cyclic wheel:
 * it shows the rows around its current item, moves by drag or by an animated scroll, and tells its
 * listeners in this order: changing listeners on every row change; scrolling listeners
 * onScrollingStarted() when a scroll starts and onScrollingFinished() once it has stopped (also
 * after a redraw through refresh()). A scroll started from inside a listener's
 * onScrollingFinished() moves the wheel without a new start/finish pair, and an index outside the
 * adapter is ignored.
 */
public class WheelView extends LinearLayout {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Handler scrollHandler = new Handler(Looper.getMainLooper());
    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean scrollingPerformed;
    private int scrollTarget;
    private long stepMillis;
    private float lastTouchY;
    private float dragDistance;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (currentItem != scrollTarget) {
                changeItem(currentItem + (scrollTarget > currentItem ? 1 : -1));
            }
            if (currentItem != scrollTarget) {
                scrollHandler.postDelayed(this, stepMillis);
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /** Adds a changing listener. */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** Adds a scrolling listener. */
    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        buildRows();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        // No data-set observer is registered here, so rows change only through buildRows(); the
        // library's wheel redraws when its adapter reports changed data.
        viewAdapter = adapter;
        buildRows();
    }

    /** Selects a row without animation; an index outside the adapter is ignored. */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        if (index != currentItem) {
            changeItem(index);
        }
    }

    /** Scrolls by the given number of rows over the given time, stopping at the first or last row. */
    public void scroll(int items, int time) {
        scrollHandler.removeCallbacks(scrollStep);
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        scrollTarget = Math.max(0, Math.min(count - 1, currentItem + items));
        // Moves one whole row per even step here, while the library's wheel scrolls smoothly by
        // pixels through a scroller.
        stepMillis = Math.max(1, time / Math.max(1, Math.abs(scrollTarget - currentItem)));
        startScrolling();
        scrollHandler.postDelayed(scrollStep, stepMillis);
    }

    /**
     * Redraws the rows at the current item and tells the scrolling listeners that the wheel has
     * stopped there, as at the end of a scroll (a scroll they start fires no new pair).
     */
    public void refresh() {
        buildRows();
        requestLayout();
        invalidate();
        scrollingPerformed = true;
        finishScrolling();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrollHandler.removeCallbacks(scrollStep);
                lastTouchY = event.getY();
                dragDistance = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                startScrolling();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up by one row height shows the next row.
                dragDistance += lastTouchY - event.getY();
                lastTouchY = event.getY();
                int rows = (int) (dragDistance / rowHeight());
                if (rows != 0 && viewAdapter != null) {
                    dragDistance -= rows * rowHeight();
                    int index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem + rows));
                    if (index != currentItem) {
                        changeItem(index);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishScrolling();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int rowHeight() {
        View row = getChildAt(0);
        int height = row != null && row.getHeight() > 0 ? row.getHeight() : getHeight() / Math.max(1, visibleItems);
        return Math.max(1, height);
    }

    private void changeItem(int index) {
        int old = currentItem;
        currentItem = index;
        buildRows();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    // The flag is cleared only after the listeners ran, so a scroll they start fires no new pair.
    private void finishScrolling() {
        if (scrollingPerformed) {
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
            scrollingPerformed = false;
        }
    }

    // Shows visibleItems rows centred on the current item; places past either end stay blank.
    private void buildRows() {
        removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        int first = currentItem - visibleItems / 2;
        for (int i = first; i < first + visibleItems; i++) {
            View row = viewAdapter.getItem(i >= 0 && i < count ? i : 0, null, this);
            if (i < 0 || i >= count) {
                row.setVisibility(INVISIBLE);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }
}
