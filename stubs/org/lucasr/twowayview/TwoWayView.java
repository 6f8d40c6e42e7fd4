// Small working replacement for the TwoWayView adapter list (org.lucasr.twowayview), written from its callers.
package org.lucasr.twowayview;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A list that lays its adapter's items out one after another along one axis: across in portrait,
 * down in landscape, with {@link #setItemMargin(int) itemMargin} between items. It scrolls by
 * touch drag and fling, reuses the views that leave it (the adapter is expected to have one view
 * type), and a tap on an item goes to the item click listener.
 */
public class TwoWayView extends AdapterView<ListAdapter> {
    private final boolean vertical;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final OverScroller scroller;
    private final ArrayList<View> scrap = new ArrayList<View>();
    private final Rect hitRect = new Rect();
    private final Runnable flinger = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int pos = vertical ? scroller.getCurrY() : scroller.getCurrX();
                if (scrollItems(pos - lastFling)) {
                    scroller.forceFinished(true);
                }
                lastFling = pos;
                postOnAnimation(this);
            } else {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    };
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    private ListAdapter adapter;
    private OnScrollListener scrollListener;
    private int itemMargin;
    private int scrollState;
    /** Adapter position of the first child. */
    private int firstPosition;
    /** Where the first child starts along the axis when the children are rebuilt. */
    private int firstStart;
    private boolean dataChanged;

    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float downMotion;
    private float lastMotion;
    private int lastFling;

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The axis follows the device here, vertical only in landscape, while the library's
        // TwoWayView takes its orientation from the android:orientation attribute or
        // setOrientation and ignores the configuration.
        vertical = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        scrap.clear();
        this.adapter = adapter;
        firstPosition = 0;
        firstStart = 0;
        dataChanged = false;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        requestLayout();
    }

    public void setItemMargin(int margin) {
        itemMargin = margin;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public View getSelectedView() {
        // This stub keeps no selection, so no view is ever returned, unlike the library's
        // TwoWayView, which tracks a selected item and returns its child.
        return null;
    }

    @Override
    public void setSelection(int position) {
        setSelectionFromOffset(position, 0);
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    /**
     * Position of the item under the point (in this view's coordinates), or -1 for none.
     */
    public int pointToPosition(int x, int y) {
        for (int n = getChildCount() - 1; n >= 0; n--) {
            getChildAt(n).getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                return firstPosition + n;
            }
        }
        return -1;
    }

    /**
     * Scrolls so that the item at position starts offset pixels from this view's leading edge.
     */
    public void setSelectionFromOffset(int position, int offset) {
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            removeCallbacks(flinger);
            scroller.forceFinished(true);
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
        recycleAll();
        firstPosition = position;
        firstStart = offset;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            if (getChildCount() > 0) {
                firstStart = start(getChildAt(0));
            }
            recycleAll();
            dataChanged = false;
        }
        int count = adapter.getCount();
        if (count == 0) {
            firstPosition = 0;
        } else {
            if (getChildCount() == 0) {
                firstPosition = Math.max(0, Math.min(firstPosition, count - 1));
                addItem(firstPosition, firstStart, true);
            } else {
                // Sizes may have changed: measure and place the children again from the first
                int edge = start(getChildAt(0));
                for (int n = 0; n < getChildCount(); n++) {
                    View child = getChildAt(n);
                    measureItem(child);
                    place(child, edge);
                    edge = end(child) + itemMargin;
                }
            }
            fill();
        }
        if (scrollListener != null) {
            // Only the count of children is passed, whereas the library's
            // OnScrollListener.onScroll receives the view, the first visible position, the visible
            // count and the total count, as AbsListView's does.
            scrollListener.onScroll(getChildCount());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endTouch();
            return false;
        }
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            track(ev);
            if (dragging) {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) (vertical ? velocityTracker.getYVelocity()
                        : velocityTracker.getXVelocity());
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastFling = 0;
                    scroller.fling(0, 0, vertical ? 0 : velocity, vertical ? velocity : 0,
                            Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                    postOnAnimation(flinger);
                } else {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
            } else if (adapter != null) {
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position >= 0) {
                    performItemClick(getChildAt(position - firstPosition), position,
                            adapter.getItemId(position));
                }
            }
            endTouch();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
            endTouch();
        } else {
            track(ev);
        }
        return true;
    }

    private void track(MotionEvent ev) {
        float pos = vertical ? ev.getY() : ev.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downMotion = pos;
            lastMotion = pos;
            // A touch during a fling catches the list and goes on as a drag
            dragging = scrollState != OnScrollListener.SCROLL_STATE_IDLE;
            removeCallbacks(flinger);
            scroller.forceFinished(true);
            if (dragging) {
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!dragging && Math.abs(pos - downMotion) > touchSlop) {
                dragging = true;
                lastMotion = pos;
                getParent().requestDisallowInterceptTouchEvent(true);
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
            if (dragging) {
                int delta = (int) (pos - lastMotion);
                lastMotion += delta;
                scrollItems(delta);
            }
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(state);
            }
        }
    }

    /**
     * Moves the items by delta along the axis. Returns true when an end of the list stopped them.
     */
    private boolean scrollItems(int delta) {
        if (getChildCount() == 0 || delta == 0) {
            return false;
        }
        offsetItems(delta);
        boolean stopped = fill();
        invalidate();
        if (scrollListener != null) {
            scrollListener.onScroll(getChildCount());
        }
        return stopped;
    }

    /**
     * Adds items into the gaps at both ends, keeps the first and last items from moving past the
     * ends, and drops items that have left the view. Returns true when the ends were pulled back.
     */
    private boolean fill() {
        int count = adapter.getCount();
        int size = vertical ? getHeight() : getWidth();
        boolean stopped = false;
        for (int pass = 0; pass < 2; pass++) {
            View last = getChildAt(getChildCount() - 1);
            while (end(last) + itemMargin < size && getLastVisiblePosition() < count - 1) {
                last = addItem(getLastVisiblePosition() + 1, end(last) + itemMargin, true);
            }
            View first = getChildAt(0);
            while (start(first) - itemMargin > 0 && firstPosition > 0) {
                firstPosition--;
                first = addItem(firstPosition, start(first) - itemMargin, false);
            }
            int shift = 0;
            if (getLastVisiblePosition() == count - 1 && end(last) < size) {
                shift = size - end(last);
            }
            if (firstPosition == 0 && start(first) + shift > 0) {
                shift = -start(first);
            }
            if (shift == 0) {
                break;
            }
            offsetItems(shift);
            stopped = true;
        }
        while (getChildCount() > 1 && end(getChildAt(0)) <= 0) {
            recycle(getChildAt(0));
            firstPosition++;
        }
        while (getChildCount() > 1 && start(getChildAt(getChildCount() - 1)) >= size) {
            recycle(getChildAt(getChildCount() - 1));
        }
        return stopped;
    }

    private View addItem(int position, int edge, boolean after) {
        View convertView = scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
        View child = adapter.getView(position, convertView, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        addViewInLayout(child, after ? -1 : 0, lp != null ? lp : generateDefaultLayoutParams(), true);
        measureItem(child);
        place(child, after ? edge
                : edge - (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()));
        return child;
    }

    private void measureItem(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int along = vertical ? lp.height : lp.width;
        int across = vertical ? lp.width : lp.height;
        int crossSize = Math.max(0, vertical
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom());
        int alongSpec = along >= 0 ? MeasureSpec.makeMeasureSpec(along, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int acrossSpec = across >= 0 ? MeasureSpec.makeMeasureSpec(across, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(crossSize, across == ViewGroup.LayoutParams.MATCH_PARENT
                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(vertical ? acrossSpec : alongSpec, vertical ? alongSpec : acrossSpec);
    }

    private void place(View child, int start) {
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        if (vertical) {
            child.layout(getPaddingLeft(), start, getPaddingLeft() + w, start + h);
        } else {
            child.layout(start, getPaddingTop(), start + w, getPaddingTop() + h);
        }
    }

    private void offsetItems(int delta) {
        for (int n = 0; n < getChildCount(); n++) {
            if (vertical) {
                getChildAt(n).offsetTopAndBottom(delta);
            } else {
                getChildAt(n).offsetLeftAndRight(delta);
            }
        }
    }

    private void recycle(View child) {
        removeViewInLayout(child);
        scrap.add(child);
    }

    private void recycleAll() {
        while (getChildCount() > 0) {
            recycle(getChildAt(0));
        }
    }

    private int start(View child) {
        return vertical ? child.getTop() : child.getLeft();
    }

    private int end(View child) {
        return vertical ? child.getBottom() : child.getRight();
    }

    /**
     * Size of one item.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Scroll callbacks.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        /** Scroll state changed: touch scroll, fling or idle. */
        void onScrollStateChanged(int scrollState);

        /** The list moved or was laid out; the count of items shown (0 when empty). */
        void onScroll(int visibleCount);
    }
}
