// Small working replacement for the dafruits ExtendedGridView (com.dafruits.android.library.widgets), written from its callers.
package com.dafruits.android.library.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

/**
 * A GridView that, while it scrolls, shows a floating label beside the scroll bar thumb. The label
 * is a TextView made by the grid; the position listener fills it for the cell level with the
 * thumb. It hides a second after scrolling stops, and never shows without a listener.
 */
public class ExtendedGridView extends GridView implements AbsListView.OnScrollListener {
    private static final long HIDE_DELAY = 1000;

    private final TextView label;
    private final Runnable hideLabel = new Runnable() {
        @Override
        public void run() {
            labelShown = false;
            invalidate();
        }
    };
    private OnPositionChangedListener positionListener;
    private boolean scrolling;
    private boolean labelShown;

    public ExtendedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        label = new TextView(context);
        label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setBackground(new ColorDrawable(0xCC000000));
        label.setPadding(padding, padding / 2, padding, padding / 2);
        super.setOnScrollListener(this);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        positionListener = listener;
        if (listener == null && labelShown) {
            removeCallbacks(hideLabel);
            hideLabel.run();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != SCROLL_STATE_IDLE;
        if (scrolling) {
            removeCallbacks(hideLabel);
        } else {
            postDelayed(hideLabel, HIDE_DELAY);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (!scrolling || positionListener == null || visibleItemCount == 0) {
            return;
        }
        int range = computeVerticalScrollRange();
        if (range <= 0) {
            return;
        }
        // Middle of the scroll bar thumb, in this view's coordinates
        int thumbY = (int) ((long) getHeight() * (computeVerticalScrollOffset()
                + computeVerticalScrollExtent() / 2) / range);
        int n = 0;
        while (n < getChildCount() - 1 && getChildAt(n).getBottom() < thumbY) {
            n++;
        }
        positionListener.onPositionChanged(getChildAt(n), label);
        label.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int w = label.getMeasuredWidth();
        int h = label.getMeasuredHeight();
        int left = getWidth() - getVerticalScrollbarWidth() - w;
        int top = Math.max(0, Math.min(getHeight() - h, thumbY - h / 2));
        label.layout(left, top, left + w, top + h);
        labelShown = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (labelShown) {
            canvas.save();
            canvas.translate(label.getLeft(), label.getTop());
            label.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Fills the floating label for the item beside it.
     */
    public interface OnPositionChangedListener {

        /** item is the grid cell level with the label, label the TextView to fill. */
        void onPositionChanged(View item, View label);
    }
}
