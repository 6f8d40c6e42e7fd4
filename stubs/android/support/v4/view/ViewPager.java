// Small working replacement for the support library's ViewPager (not in the platform): one page of an android.support.v4.app.FragmentPagerAdapter at a time, moved by horizontal swipes.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Shows the current page's fragment inside this view. Dragging leftwards shows the next page,
 * rightwards the previous one.
 */
public class ViewPager extends FrameLayout {
    private final int touchSlop;
    private FragmentPagerAdapter adapter;
    private int currentItem;
    private float downX, downY;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the pages and shows the first. */
    public void setAdapter(FragmentPagerAdapter adapter) {
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        this.adapter = adapter;
        currentItem = 0;
        adapter.showPage(this, -1, 0);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows page item; ignored outside the adapter's pages. */
    public void setCurrentItem(int item) {
        // Out-of-range items are ignored here; the support ViewPager clamps them to the first or
        // last page.
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == currentItem) {
            return;
        }
        adapter.showPage(this, currentItem, item);
        currentItem = item;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Takes over from the page's views once the drag is clearly sideways.
                return isSwipe(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (isSwipe(ev)) {
                    setCurrentItem(currentItem + (ev.getX() < downX ? 1 : -1));
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isSwipe(MotionEvent ev) {
        final float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }
}
