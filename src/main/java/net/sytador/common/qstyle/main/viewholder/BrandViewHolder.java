/*
 * Shows up to 3 brands in a looping pager, and moves a gallery navigator to each selected page.
 * bindData trims the list, hides the row when there is no data, and calls setAdapter, which builds
 * a new adapter only when the brands differ from the current ones. resetData forces a new adapter
 * on the next bind.
 */
package net.sytador.common.qstyle.main.viewholder;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import net.sytador.common.R;
import net.sytador.common.jsonentity.common.TodaysBrandsData;
import net.sytador.common.qstyle.adapter.BrandViewPagerAdapter;
import net.sytador.common.qstyle.qbox.views.MainLoopViewPager;
import net.sytador.common.views.LinearGalleryNavigator;

public class BrandViewHolder extends RecyclerView.ViewHolder {

    private MainLoopViewPager mViewPager;
    private LinearGalleryNavigator mNavigator;
    private BrandViewPagerAdapter mAdapter;
    /**
     * At most 3 brands; when there are 3 or fewer, it is the caller's list itself.
     */
    private ArrayList<TodaysBrandsData> mBrandDataList;

    public BrandViewHolder(View itemView) {
        super(itemView);

        init();
    }

    private void init() {
        mViewPager = (MainLoopViewPager) itemView.findViewById(R.id.brand_view_pager);
        mNavigator = (LinearGalleryNavigator) itemView.findViewById(R.id.brand_navigator);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The navigator follows the selected page and is redrawn right away.
                mNavigator.setPosition(position);
                mNavigator.invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Moves the pager to the given item; the page change listener then updates the navigator.
     */
    public void setPosition(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    public void setAdapter() {
        // List.equals compares brands in order, so a fresh copy holding the same 3 brands still
        // reuses the adapter.
        if (mAdapter == null || !mAdapter.getList().equals(mBrandDataList)) {
            // Created on the first bind and for a list of other brands; the same brands just
            // notify the existing adapter.
            mAdapter = new BrandViewPagerAdapter(itemView.getContext(), mBrandDataList);
            mViewPager.setAdapter(mAdapter);

        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void bindData(ArrayList<TodaysBrandsData> data) {
        if (data != null && data.size() > 0) {
            itemView.setVisibility(View.VISIBLE);

            // Only the first 3 brands are kept. They are copied into a new list, while a shorter
            // list is used as passed.
            if (data.size() > 3) {

                mBrandDataList = new ArrayList<>(data.subList(0, 3));

            } else {
                mBrandDataList = data;
            }

            setAdapter();

        } else {
            // Null or empty data hides the whole row.
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Dropping the adapter makes the next bindData build a new one even for equal data.
     */
    public void resetData() {
        mAdapter = null;
    }
}
