/*
 * Shows up to 20 theme entries in a looping view pager, with a "current / total" counter. bindData
 * trims the list, stores its size in totalSize and calls setAdapter, which builds a new pager
 * adapter only when the list differs from the one the current adapter holds. The page-change
 * listener registered in init updates the counter on each page selection, so totalSize has to be
 * set before pages turn. setPosition and resetData let the owner restore a page or force the next
 * setAdapter to rebuild.
 */
package net.sytador.common.qstyle.main.viewholder;

import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.sytador.common.R;
import net.sytador.common.jsonentity.common.MainQspecialData;
import net.sytador.common.qstyle.adapter.ThemeViewPagerAdapter;
import net.sytador.common.qstyle.qbox.views.MainLoopViewPager;

public class ThemeViewHolder extends RecyclerView.ViewHolder {
    private MainLoopViewPager mViewPager;
    private TextView mNavigator;
    private ThemeViewPagerAdapter mAdapter;
    private ArrayList<MainQspecialData.QspecialData> mThemeData;
    /**
     * Holds the number of themes after trimming, shown as the counter's denominator.
     */
    private int totalSize = 0;

    public ThemeViewHolder(View itemView) {
        super(itemView);

        init();

    }

    private void init() {
        mViewPager = (MainLoopViewPager) itemView.findViewById(R.id.theme_view_pager);
        mNavigator = (TextView) itemView.findViewById(R.id.theme_navigator);

        // Only onPageSelected acts; the counter text is set only from page selections.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setNavigatorPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setNavigatorPosition(int position) {
        // Positions are zero-based, so position 2 with 7 themes shows "3 / 7". Only the "3" is
        // bold, because the span covers just the digits appended first.
        final String pos = Integer.toString(position + 1);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(pos);

        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, pos.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(" / " + totalSize);

        mNavigator.setText(builder);
    }

    public void setPosition(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    public void setAdapter() {

        // The adapter is created with the current list, and again for a list of other themes; the
        // same themes only notify it. resetData clears it so that the next call builds a new one.
        if (mAdapter == null || !mAdapter.getList().equals(mThemeData)) {
            mAdapter = new ThemeViewPagerAdapter(itemView.getContext(), mThemeData);
            mViewPager.setAdapter(mAdapter);
            // A newly built adapter always starts at the first page.
            mViewPager.setCurrentItem(0);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void bindData(ArrayList<MainQspecialData.QspecialData> data) {
        if (data != null && data.size() > 0) {
            itemView.setVisibility(View.VISIBLE);

            int size = data.size();

            // At most 20 themes are shown; longer lists are copied as their first 20 entries into
            // a new list, shorter ones are held by reference.
            if (size > 20) {
                mThemeData = new ArrayList<>(data.subList(0, 20));

            } else {
                mThemeData = data;

            }

            // For example, 25 incoming themes give a totalSize of 20.
            totalSize = mThemeData.size();

            setAdapter();

        } else {
            // An empty or null list hides the whole item but keeps the previous themes and
            // adapter.
            itemView.setVisibility(View.GONE);

        }
    }

    public void resetData() {
        // This only drops the reference; the pager keeps showing the old adapter until the next
        // setAdapter replaces it.
        mAdapter = null;
    }
}
