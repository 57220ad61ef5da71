package net.sytador.common.qstyle.main.floatingevent;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * ViewPager whose swiping can be switched off, which can take the height of its tallest page and
 * which starts on a random page.
 */
public class NonScrollablePager extends ViewPager {

    private boolean mPagingEnabled = true;
    private boolean mAutoHeight = true;
    private int mRandomNum;

    public NonScrollablePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoHeight(boolean autoHeight) {
        mAutoHeight = autoHeight;
        requestLayout();
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    /**
     * Picks the random first page. onPageSelected fires only when the page changes, so when the
     * pick is already the current page the pager first moves off it.
     */
    public void setFirstBindCurrentItem(int size) {
        mRandomNum = new Random().nextInt(size);
        if (size > 1 && mRandomNum == getCurrentItem()) {
            setCurrentItem((mRandomNum + 1) % size, false);
        }
    }

    public int getRandomNum() {
        return mRandomNum;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAutoHeight) {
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
