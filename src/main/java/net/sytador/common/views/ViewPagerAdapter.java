/*
 * Base pager adapter over a list, where each page groups a fixed number of items and subclasses
 * build the page views. Pages are the views themselves. instantiateItem must add its view to the
 * container and return that view, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package net.sytador.common.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.sytador.common.newweb.StyleWebActivity;

/**
 * List-backed pager adapter. Each page shows dataCount items of the list (1 by default).
 */
public abstract class ViewPagerAdapter<T> extends PagerAdapter {

    private Context mContext;
    private List<T> mList;
    private int mDataCount;

    public ViewPagerAdapter(Context context, List<T> list) {
        this(context, list, 1);
    }

    public ViewPagerAdapter(Context context, List<T> list, int dataCount) {
        mContext = context;
        mList = list;
        mDataCount = dataCount;
    }

    @Override
    public abstract Object instantiateItem(ViewGroup container, int position);

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
    }

    public T getItem(int position) {
        // Indexes the list directly, so the argument is an item index, not a page index.
        return mList.get(position);
    }

    protected int getDataCount() {
        return mDataCount;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 items with dataCount 3 give (7 + 2) / 3 = 3 pages; a null list gives
        // 0 pages.
        return mList == null ? 0 : (mList.size() + mDataCount - 1) / mDataCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    protected void startWebActivity(String url) {
        Intent intent = new Intent(mContext, StyleWebActivity.class);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }
}
