/*
 * ImageView that measures normally, then sets its height from the measured width and the
 * heightRatio attribute.
 */
package net.sytador.common.qstyle.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.sytador.common.R;

/**
 * ImageView whose height is its width times heightRatio (1 by default: a square).
 */
public class SquareImageView extends ImageView {

    private float mHeightRatio;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        // The ratio defaults to 1 when the attribute is absent, and the TypedArray is recycled
        // right after reading.
        mHeightRatio = a.getFloat(R.styleable.SquareImageView_heightRatio, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height spec is ignored. A width of 300 px with ratio 0.75 gives a height of 225,
        // with any fraction truncated.
        setMeasuredDimension(width, (int) (width * mHeightRatio));
    }
}
