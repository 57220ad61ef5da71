/*
 * ViewPager that jumps to the other end when a drag ends on the first or last page without having
 * moved off it. It measures a height that is not exact as the tallest child. A page-change
 * listener installed in the constructor tracks each drag through mEdgeDrag.
 */
package net.sytador.common.qstyle.qbox.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that loops: dragging past the last page goes to the first and past the first to the
 * last. With a wrap_content height it takes the height of its tallest page.
 */
public class MainLoopViewPager extends ViewPager {

    /**
     * This is true from the start of a drag until the pages move away from the current item. If it
     * is still true at idle, the drag did not leave its page.
     */
    private boolean mEdgeDrag;

    public MainLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any offset, or a position other than the current item, means the drag is moving
                // pages, so it is not an edge drag.
                if (position != getCurrentItem() || positionOffset != 0) {
                    mEdgeDrag = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    mEdgeDrag = true;
                } else if (state == SCROLL_STATE_IDLE && mEdgeDrag && getAdapter() != null && getAdapter().getCount() > 1) {
                    int last = getAdapter().getCount() - 1;
                    if (getCurrentItem() == last) {
                        setCurrentItem(0, false);
                    } else if (getCurrentItem() == 0) {
                        setCurrentItem(last, false);
                    }
                    mEdgeDrag = false;
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with an unbounded height, and the pager is made exactly as tall as
        // the tallest one. Only children already created count.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
