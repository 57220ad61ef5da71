/*
 * Shows the top banners in a looping pager sized to the full display width, with a height of width
 * / 2.13. bindData rebuilds the adapter only when it receives a new list reference, and otherwise
 * refreshes the current adapter. Each banner is an image page that opens its URL on tap. A
 * "current / total" counter, with a larger bold current number, follows the selected page when
 * there is more than one banner.
 */
package net.sytador.common.qstyle.main.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.sytador.common.R;
import net.sytador.common.camera.MainBaseRecyclerViewAdapter;
import net.sytador.common.jsonentity.common.TopBannerData;
import net.sytador.common.qstyle.qbox.views.MainLoopViewPager;
import net.sytador.common.utils.Qoo10ImageLoader;
import net.sytador.common.views.ViewPagerAdapter;

public class BannerViewHolder extends MainBaseRecyclerViewAdapter<ArrayList<TopBannerData>> {

    private MainLoopViewPager mViewPager;
    private TextView mNavigation;

    /**
     * Width-to-height ratio of the banner; for example, a 1080 px wide display gives (int)(1080 /
     * 2.13) = 507 px of height.
     */
    private float ratio = 2.13f;

    private int mWidthPx;
    private int mBannerHeight;

    private ArrayList<TopBannerData> mDataList;
    private BannerPagerAdapter adapter;

    private String emptyString = "";

    public BannerViewHolder(View itemView) {
        super(itemView);

        mViewPager = (MainLoopViewPager) findViewById(R.id.home_banner_pager);
        mNavigation = (TextView) findViewById(R.id.home_banner_text_navi);

        // Full display width, not the width of the parent view.
        mWidthPx = getDisplayWidth();

        mBannerHeight = (int) (mWidthPx / ratio);

        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
        params.height = mBannerHeight;
        params.width = mWidthPx;

        mViewPager.setLayoutParams(params);

    }

    @Override
    public void bindData(ArrayList<TopBannerData> data) {
        // A different list reference rebuilds the adapter; null or the same reference only
        // refreshes the current adapter, if there is one.
        if (data != null && mDataList != data) {
            mDataList = data;
            setMainBanner();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Returns the display width in pixels.
     *
     * @return display width in pixels
     */
    protected int getDisplayWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    private void setMainBanner() {
        // bindData calls this only for a new list, so each new list gets a new adapter, and its
        // banners and counter show.
        adapter = new BannerPagerAdapter(itemView.getContext(), mDataList);
        mViewPager.setAdapter(adapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);

                setNavigationText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The counter shows only when there is more than one banner, and then starts at "1 / n".
        if (mViewPager.getAdapter().getCount() > 1) {
            mNavigation.setVisibility(View.VISIBLE);
            setNavigationText(0);
        } else {
            mNavigation.setVisibility(View.GONE);
        }
        itemView.invalidate();
    }

    private void setNavigationText(int position) {
        mNavigation.setText(emptyString);

        // Builds a bold, larger position number followed by " / count"; for example, position 2 of
        // 5 banners gives "3 / 5".
        String currentPosition = Integer.toString(position + 1);

        SpannableString curPostionSp = new SpannableString(currentPosition);
        // The larger size comes from a dimension resource in pixels.
        curPostionSp.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelOffset(R.dimen.home_banner_current_position)), 0, curPostionSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        curPostionSp.setSpan(new StyleSpan(Typeface.BOLD), 0, curPostionSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mNavigation.append(curPostionSp);

        String visibleText = " / " + mViewPager.getAdapter().getCount();

        mNavigation.append(visibleText);
    }


    /**
     * Builds one full-size ImageView page per banner; each page view is also the key object that
     * the pager stores for that page.
     */
    private class BannerPagerAdapter extends ViewPagerAdapter<TopBannerData> {

        public BannerPagerAdapter(Context context, List<TopBannerData> objects) {
            super(context, objects);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so rebinding the same list reloads all images.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView banner = new ImageView(getContext());

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            banner.setLayoutParams(params);
            // FIT_XY stretches the image to the page, ignoring its aspect ratio.
            banner.setScaleType(ImageView.ScaleType.FIT_XY);

            // A null item still gets a page, but with no image and no tap action.
            if (getItem(position) != null) {
                Qoo10ImageLoader.getInstance().displayImage(getItem(position).getImgPath(), banner, getImageOptions());

                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read again at tap time, so a tap opens the URL of whatever
                        // the adapter holds at that moment.
                        if (getItem(position) != null) {
                            startWebActivity(getItem(position).getUrl());
                        }
                    }
                });
            }

            container.addView(banner);
            return banner;
        }

        /**
         * The placeholder shows while loading and for an empty URI; images fade in over 500 ms,
         * are cached on disk only, and are decoded as RGB_565 at 2 bytes per pixel with no alpha.
         */
        private DisplayImageOptions getImageOptions() {
            return new DisplayImageOptions.Builder().
                    showImageForEmptyUri(R.drawable.qsquare_bg_page_loading).
                    showImageOnLoading(R.drawable.qsquare_bg_page_loading)
                    .resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }
    }

}
