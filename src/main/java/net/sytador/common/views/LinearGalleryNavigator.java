/*
 * Draws one centred dot per page of a sibling pager, darker at the stored position. The page count
 * is looked up again on every draw, so it follows the pager's adapter without any registration.
 */
package net.sytador.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row of page dots; the dot at the current position is highlighted. The page count is read from the
 * adapter of the ViewPager beside it (same parent).
 */
public class LinearGalleryNavigator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPosition;

    public LinearGalleryNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the index; a value outside 0 to count - 1 highlights no dot.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    private int getPageCount() {
        ViewGroup parent = (ViewGroup) getParent();
        // The first sibling ViewPager with an adapter wins; with no parent or no such sibling the
        // count is 0 and nothing is drawn.
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewPager && ((ViewPager) child).getAdapter() != null) {
                return ((ViewPager) child).getAdapter().getCount();
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        // The radius is 3 dp, or half the height if that is smaller, and centres are four radii
        // apart. Example: width 200, radius 6 and 5 pages give step 24 and a first centre at (200
        // - 96) / 2 = 52.
        float radius = Math.min(3 * getResources().getDisplayMetrics().density, getHeight() / 2f);
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mPosition ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, mPaint);
        }
    }
}
