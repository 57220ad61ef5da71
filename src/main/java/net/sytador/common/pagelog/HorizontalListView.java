/*
 * Lays out every adapter item in one row, shifted left by the scroll offset, and recomputes the
 * whole layout on each scroll step. Touches go to a GestureDetector: drags change mCurrentX
 * directly, flings start the Scroller, and taps are mapped back to the child under the finger.
 * onLayout rebuilds the children when the adapter data changed, measures them to get mMaxX, takes
 * the Scroller's position, clamps the offset into 0..mMaxX and keeps requesting layouts while a
 * fling runs. Every item has its own view; none are recycled.
 */
package net.sytador.common.pagelog;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out from left to right and scrolled sideways. mCurrentX is the scroll offset and
 * mMaxX the largest offset, both in px.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    int mCurrentX;
    int mMaxX;

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    /**
     * Any adapter change marks the children stale so the next onLayout rebuilds them all.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling so the list holds still under the finger.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left is positive
                // and raises the offset, showing later items; onLayout does the clamping.
                mCurrentX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward fling has negative velocityX but must
                // raise the offset; the Scroller is limited to 0..mMaxX.
                mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Hit rects and the event share this view's coordinates, and each child's index
                // equals its adapter position because every item is added in order.
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unobserved first so its changes no longer trigger layouts here; the
        // new adapter must not be null.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        // New data starts scrolled back to the first item.
        mCurrentX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position starts at the left edge. */
    @Override
    public void setSelection(int position) {
        // Positions at or beyond the child count are ignored. getLeft already includes the scroll,
        // so adding it gives the item's start: offset 50 and a child at left 250 give 300.
        if (position < getChildCount()) {
            mCurrentX += getChildAt(position).getLeft();
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Children are made without a convertView, so every data change builds each item view
            // anew.
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without layout params wrap their width and fill the height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
            mDataChanged = false;
        }

        int totalWidth = 0;
        // Width is unspecified so each item takes its natural width; height is at most this
        // view's.
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
            totalWidth += child.getMeasuredWidth();
        }
        // Three items of 200px in a 500px-wide view total 600, so mMaxX is 100; items that fit
        // give 0 and nothing scrolls.
        mMaxX = Math.max(0, totalWidth - getWidth());

        // While a fling runs, the Scroller's position replaces mCurrentX.
        if (mScroller.computeScrollOffset()) {
            mCurrentX = mScroller.getCurrX();
        }
        // Dragging to 130 with mMaxX 100 sets 100 and stops any fling.
        if (mCurrentX < 0 || mCurrentX > mMaxX) {
            mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
            mScroller.forceFinished(true);
        }

        // Each child is placed right after the previous one, the first at -mCurrentX.
        int x = -mCurrentX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }

        // While the fling lasts, another layout is requested on the next message so the motion
        // advances step by step.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
