/*
 * Lays out one child per adapter item in a fixed or auto-fitted number of equal-width columns. Any
 * adapter data change rebuilds every child. Measuring then derives the column count, the cell
 * width and the height of each visible row, and layout reuses those to place the cells row by row.
 * Rows past the collapsed limit stay children but get a zero-size frame.
 */
package net.sytador.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import net.sytador.common.R;

/**
 * Grid holding one cell per adapter item. Columns share the width; each row is as high as its
 * highest cell. Collapsed it shows closedRowCount rows, expanded all rows. Cells keep the layout
 * params the adapter gives them (only their height is read).
 */
public class GridAdapterView extends ViewGroup {
    private ListAdapter mAdapter;
    private boolean mExpanded;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    private int mColumnWidth;
    private int mNumColumns;
    private int mClosedRowCount;

    /**
     * onMeasure computes these and onLayout reads them, so layout relies on a measure having run
     * first.
     */
    private int mColumns = 1;
    private int mCellWidth;
    private int[] mRowHeights = new int[0];

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillCells();
        }

        @Override
        public void onInvalidated() {
            fillCells();
        }
    };

    public GridAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridAdapterView);
        mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.GridAdapterView_horizontalSpacing, 0);
        mVerticalSpacing = a.getDimensionPixelSize(R.styleable.GridAdapterView_verticalSpacing, 0);
        mColumnWidth = a.getDimensionPixelSize(R.styleable.GridAdapterView_columnWidth, 0);
        mNumColumns = a.getInt(R.styleable.GridAdapterView_numColumns, 2);
        mClosedRowCount = a.getInt(R.styleable.GridAdapterView_closedRowCount, 1);
        a.recycle();
    }

    public void setAdapter(ListAdapter adapter) {
        // Detaching the old adapter keeps its later changes from rebuilding this grid.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillCells();
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        requestLayout();
    }

    private void fillCells() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No view is passed for reuse, so the adapter creates a fresh view for each item on
            // every rebuild.
            addView(mAdapter.getView(i, null, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        // numColumns auto_fit (-1) fits as many columnWidth cells as there is room for.
        mColumns = mNumColumns > 0 ? mNumColumns
                : Math.max(1, (inner + mHorizontalSpacing) / Math.max(1, mColumnWidth + mHorizontalSpacing));
        // With auto_fit, an inner width of 300, columnWidth 90 and spacing 10 give (300 + 10) /
        // (90 + 10) = 3 columns. The cell width is then (300 - 2 * 10) / 3 = 93.
        mCellWidth = Math.max(0, (inner - (mColumns - 1) * mHorizontalSpacing) / mColumns);

        // Ceiling division: 7 children in 3 columns make (7 + 2) / 3 = 3 rows; collapsed with
        // closedRowCount 1, only 1 row is kept.
        int rows = (getChildCount() + mColumns - 1) / mColumns;
        if (!mExpanded) {
            rows = Math.min(rows, mClosedRowCount);
        }
        mRowHeights = new int[rows];
        // Spacing only goes between rows, so with zero rows the height is just the padding.
        int height = getPaddingTop() + getPaddingBottom() + Math.max(0, rows - 1) * mVerticalSpacing;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < mColumns && r * mColumns + c < getChildCount(); c++) {
                View child = getChildAt(r * mColumns + c);
                // A fixed height in the cell's layout params is imposed exactly; MATCH_PARENT and
                // WRAP_CONTENT are negative and let the cell choose its own height.
                int childHeight = child.getLayoutParams().height;
                child.measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
                        childHeight >= 0 ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mRowHeights[r] = Math.max(mRowHeights[r], child.getMeasuredHeight());
            }
            height += mRowHeights[r];
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / mColumns;
            View child = getChildAt(i);
            // Cells in rows cut off by the collapsed limit were not measured and get an empty
            // frame.
            if (row >= mRowHeights.length) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            // The first cell of each row moves the top down by the previous row's height plus the
            // vertical spacing.
            if (i > 0 && i % mColumns == 0) {
                top += mRowHeights[row - 1] + mVerticalSpacing;
            }
            int left = getPaddingLeft() + (i % mColumns) * (mCellWidth + mHorizontalSpacing);
            child.layout(left, top, left + mCellWidth, top + mRowHeights[row]);
        }
    }
}
