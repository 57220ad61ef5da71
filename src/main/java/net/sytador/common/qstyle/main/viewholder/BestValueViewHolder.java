/*
 * Shows up to 12 search results in a looping pager, and moves a gallery navigator to each selected
 * page. bindData trims the list, hides the row when there is no data, and calls setAdapter, which
 * builds a new adapter only when the items differ from the current ones. resetData forces a new
 * adapter on the next bind.
 */
package net.sytador.common.qstyle.main.viewholder;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import net.sytador.common.R;
import net.sytador.common.jsonentity.common.SytadorSearchAPIResult;
import net.sytador.common.qstyle.adapter.BestValueViewPagerAdapter;
import net.sytador.common.qstyle.qbox.views.MainLoopViewPager;
import net.sytador.common.views.LinearGalleryNavigator;

public class BestValueViewHolder extends RecyclerView.ViewHolder {

    private MainLoopViewPager mViewpager;
    private LinearGalleryNavigator mNavigator;
    private BestValueViewPagerAdapter mAdapter;
    /**
     * At most 12 results; when there are 12 or fewer, it is the caller's list itself.
     */
    private ArrayList<SytadorSearchAPIResult> mData;

    public BestValueViewHolder(View itemView) {
        super(itemView);

        init();
    }

    private void init() {
        mViewpager = (MainLoopViewPager) itemView.findViewById(R.id.best_value_view_pager);
        mNavigator = (LinearGalleryNavigator) itemView.findViewById(R.id.best_value_navigator);

        mViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        if (mViewpager != null) {
            mViewpager.setCurrentItem(position);
        }
    }

    private void setAdapter() {
        // List.equals compares items in order, so a fresh copy holding the same 12 items still
        // reuses the adapter.
        if (mAdapter == null || !mAdapter.getList().equals(mData)) {
            // Created on the first bind and for a list of other items; the same items just notify
            // the existing adapter.
            mAdapter = new BestValueViewPagerAdapter(itemView.getContext(), mData, 4);
            mViewpager.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void bindData(ArrayList<SytadorSearchAPIResult> data) {
        if (data != null && data.size() > 0) {
            itemView.setVisibility(View.VISIBLE);

            // Only the first 12 items are kept. They are copied into a new list, while a shorter
            // list is used as passed.
            if (data.size() > 12) {

                mData = new ArrayList<SytadorSearchAPIResult>(data.subList(0, 12));

            } else {
                mData = data;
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
