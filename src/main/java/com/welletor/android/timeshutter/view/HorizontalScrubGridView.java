/*
 * Turns horizontal drags on a grid into scrub events for the cell under the finger. Vertical
 * movement and touch scrolling stay with the grid. A drag becomes a scrub once it moves further
 * horizontally than vertically and past the touch slop. The grid's own gesture is then cancelled,
 * and each move reports the horizontal distance since the previous event. The listener is replaced
 * by the cell found under the finger, so start, scrub and end calls go to whichever cell is
 * current.
 */
package com.welletor.android.timeshutter.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.GridView;

public class HorizontalScrubGridView extends GridView implements AbsListView.OnScrollListener {

    public static final String TAG = HorizontalScrubGridView.class.getSimpleName();

    private ScrubListener scrubbingListener;
    private boolean scrubbing;
    private boolean scrolling;
    /**
     * Raw screen position of the last handled event. Each scrub delta is measured from here, and
     * it is reset after every move.
     */
    private float downX, downY;
    private int touchSlop;
    private AlbumFrameView scrubbedItem;
    /**
     * Reused buffer for the view's screen position, used to turn raw coordinates into grid-local
     * ones.
     */
    int location[] = new int[2];

    public HorizontalScrubGridView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrubbingListener(ScrubListener listener) {
        this.scrubbingListener = listener;
    }

    /**
     * Horizontal drags scrub the item under the finger; other touches are
     * handled by the grid.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // While the grid is in a touch scroll, touches go straight to the grid and no
                // scrub starts.
                if (!scrolling)
                {
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    // The grid still gets the down event so taps and scrolls work, and returning
                    // true keeps the rest of the gesture coming here.
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // onScrubEnd is only sent when a scrub was active. State is reset for every up or
                // cancel, scrub or not.
                if (scrubbingListener != null && scrubbing)
                    scrubbingListener.onScrubEnd();
                scrubbedItem = null;
                scrubbing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling)
                {
                    final float dx = ev.getRawX() - downX;
                    final float dy = ev.getRawY() - downY;
                    // Horizontal movement must exceed the slop and also exceed the vertical
                    // movement. With a slop of 16, a move of dx 20 and dy 5 starts a scrub, but dx
                    // 20 and dy 25 does not.
                    if (!scrubbing && Math.abs(dx)  > touchSlop &&
                            Math.abs(dy) < Math.abs(dx)){
                        // begin scrubbing
                        scrubbing = true;
                        // Stops parent views from taking the gesture over once scrubbing has
                        // begun.
                        requestDisallowInterceptTouchEvent(true);

                        // Sends the grid a cancel built from a copy of this event, so it drops any
                        // pending press or scroll. The copy is recycled straight after.
                        MotionEvent cancelEvent = MotionEvent.obtain(ev);
                        int index = ev.getActionIndex();
                        int action = MotionEvent.ACTION_CANCEL |
                                (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                        cancelEvent.setAction(action);
                        super.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    if (scrubbing) {
                        if (scrubbedItem == null) {
                            // Besides finding the cell, this also makes that cell the listener, so
                            // the onScrubStart below goes to it.
                            selectItemUnder(ev); // Must be first touch, find selected item if any
                            if (scrubbingListener != null && scrubbedItem != null)
                                scrubbingListener.onScrubStart();
                        }
                        // When no cell is under the finger, the origin is moved here and the event
                        // falls through to the grid.
                        if (scrubbedItem == null) {
                            downX = ev.getRawX();
                            downY = ev.getRawY();
                            break;
                        }

                        // Check if still in same cell
                        boolean moved = true;
                        if (scrubbedItem != null) {
                            getLocationOnScreen(location);
                            // Raw coordinates minus the grid's screen position give the same local
                            // space that the children's hit rects use.
                            int x = ((int)ev.getRawX()) - location[0];
                            int y = ((int)ev.getRawY()) - location[1];
                            Rect rect = new Rect();
                            scrubbedItem.getHitRect(rect);
                            moved = !rect.contains(x, y);
                        }

                        if (moved){
                            // The listener has not been replaced yet, so this end call goes to the
                            // cell the finger just left.
                            if (scrubbingListener != null)
                                scrubbingListener.onScrubEnd();
                            selectItemUnder(ev); // Cell changed so find new cell and notify listener
                            if (scrubbingListener != null && scrubbedItem !=null)
                                scrubbingListener.onScrubStart();
                        }

                        if (scrubbedItem != null) {
                            // This is the distance since the last move. If the previous raw x was
                            // 300 and this one is 312, the cell gets onScrub(12).
                            final float distanceX = ev.getRawX() - downX;
                            if (distanceX != 0 && scrubbingListener != null)
                                scrubbingListener.onScrub(distanceX);
                        }

                        downX = ev.getRawX();
                        downY = ev.getRawY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only an active finger drag counts as scrolling. Flinging and idle both clear the flag.
        this.scrolling =
                scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Picks the first child whose hit rect contains the finger, in child order. Each child is cast
     * to AlbumFrameView.
     */
    private void selectItemUnder(MotionEvent ev){
        Rect rect = new Rect();
        final int children = getChildCount();
        AlbumFrameView newSelected = null;

        getLocationOnScreen(location);
        int x = ((int)ev.getRawX()) - location[0];
        int y = ((int)ev.getRawY()) - location[1];

        // Check which cell touch is over
        for (int i = 0; i < children; i++){
            View child = getChildAt(i);
            child.getHitRect(rect);

            if (rect.contains(x,y)){
                newSelected = (AlbumFrameView) child;
                break;
            }
        }
        this.scrubbedItem = newSelected;
        // The chosen cell becomes the listener. With no cell under the finger, this sets the
        // listener to null.
        this.setScrubbingListener(this.scrubbedItem);
        if (this.scrubbedItem != null) {
            // Resetting the origin on selection makes the first scrub delta for a new cell start
            // from where it was picked up.
            downX = ev.getRawX();
            downY = ev.getRawY();
        }
    }
}
