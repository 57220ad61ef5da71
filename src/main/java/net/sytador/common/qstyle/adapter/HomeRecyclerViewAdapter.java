/*
 * Drives the home screen list as a RecyclerView adapter whose rows are whole sections: banner,
 * today's brands, hot trend, a premium-shop title and one row per premium shop. The inner
 * AdapterMap holds the current HomeContentsData and a list with one view type per row, rebuilt
 * from that data. Item count and view types are read directly from that list. bindContentsData
 * stores the data, rebuilds the list and then notifies the view. The brand section's holder is
 * kept so callers can reset its data or pager position.
 */
package net.sytador.common.qstyle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.sytador.common.R;
import net.sytador.common.jsonentity.common.HomeContentsData;
import net.sytador.common.jsonentity.common.HotTrendData;
import net.sytador.common.jsonentity.common.PremiumShopData;
import net.sytador.common.jsonentity.common.TodaysBrandsData;
import net.sytador.common.jsonentity.common.TopBannerData;
import net.sytador.common.qstyle.main.viewholder.BannerViewHolder;
import net.sytador.common.qstyle.main.viewholder.BrandViewHolder;
import net.sytador.common.qstyle.main.viewholder.HotTrendViewHolder;
import net.sytador.common.qstyle.main.viewholder.PremiumShopsViewHolder;
import net.sytador.common.qstyle.main.viewholder.TitleViewHolder;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private AdapterMap mAdapterMap;

    /**
     * The most recently created brand holder. refreshIndex adds at most one brand row, and
     * resetAdapter and resetPagerPosition act on this holder.
     */
    private BrandViewHolder mBrandViewHolder;

    public HomeRecyclerViewAdapter(Context con) {
        mContext = con;
        mAdapterMap = new AdapterMap();
    }

    public void bindContentsData(HomeContentsData contentsData) {
        if (mAdapterMap != null) {
            // Order matters here: refreshIndex reads the stored data, so calling it first would
            // rebuild the rows from the old contents.
            mAdapterMap.bindData(contentsData);
            mAdapterMap.refreshIndex();

            notifyDataSetChanged();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Banner
        if (viewType == AdapterMap.VIEW_TYPE_BANNER) {
            holder = new BannerViewHolder(getInflatedView(R.layout.home_layout_banner, parent));
        }
        // Hot Trend
        else if (viewType == AdapterMap.VIEW_TYPE_HOT_TREND) {
            holder = new HotTrendViewHolder(getInflatedView(R.layout.home_layout_hot_trend, parent));
        }
        // Brand
        else if (viewType == AdapterMap.VIEW_TYPE_BRAND) {
            mBrandViewHolder = new BrandViewHolder(getInflatedView(R.layout.home_layout_brand, parent));
            holder = mBrandViewHolder;
        }
        // Premium Shop
        else if (viewType == AdapterMap.VIEW_TYPE_PREMIUM_SHOP) {
            holder = new PremiumShopsViewHolder(getInflatedView(R.layout.home_layout_premium_shops, parent));
        } else if (viewType == AdapterMap.VIEW_TYPE_TITLE_PREMIUM_SHOP) {
            // The title row's text is fixed here at creation, which is why onBindViewHolder has no
            // branch for it.
            holder = new TitleViewHolder(getInflatedView(R.layout.home_layout_title, parent));
            ((TitleViewHolder) holder).setTitleText(R.string.home_premium_shops);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Banner
        if (holder.getItemViewType() == AdapterMap.VIEW_TYPE_BANNER) {
            BannerViewHolder viewHolder = (BannerViewHolder) holder;
            viewHolder.bindData(mAdapterMap.getBannerData());
        }
        // Hot Trend
        else if (holder.getItemViewType() == AdapterMap.VIEW_TYPE_HOT_TREND) {
            HotTrendViewHolder viewHolder = (HotTrendViewHolder) holder;
            viewHolder.bindData(mAdapterMap.getHotTrendList());
        }
        // Brand
        else if (holder.getItemViewType() == AdapterMap.VIEW_TYPE_BRAND) {
            BrandViewHolder viewHolder = (BrandViewHolder) holder;
            viewHolder.bindData(mAdapterMap.getBrandData());
        }
        // Premium Shop
        else if (holder.getItemViewType() == AdapterMap.VIEW_TYPE_PREMIUM_SHOP) {
            PremiumShopsViewHolder viewHolder = (PremiumShopsViewHolder) holder;
            viewHolder.bindData(mAdapterMap.getPremiumShopData(position));
        }
    }

    @Override
    public int getItemCount() {
        // The count is the size of the index list, which is 0 until data has been bound.
        return mAdapterMap.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapterMap.get(position);
    }

    private View getInflatedView(int resId, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(resId, parent, false);
    }

    /**
     * Clears the brand holder's data if one exists, then redraws all rows.
     */
    public void resetAdapter() {
        if (mBrandViewHolder != null) {
            mBrandViewHolder.resetData();
        }
        notifyDataSetChanged();
    }

    public void resetPagerPosition() {
        if (mBrandViewHolder != null) {
            mBrandViewHolder.setPosition(0);
        }
    }

    /**
     * Turns HomeContentsData into a flat row list. indexMap holds the view type for each adapter
     * position, in a fixed section order, and sections with no data are left out.
     */
    private class AdapterMap {
        private static final int VIEW_TYPE_BANNER = 0;
        private static final int VIEW_TYPE_BRAND = 1;
        private static final int VIEW_TYPE_HOT_TREND = 2;
        private static final int VIEW_TYPE_BEST_VALUE = 3;
        private static final int VIEW_TYPE_THEME = 4;
        private static final int VIEW_TYPE_PREMIUM_SHOP = 5;
        private static final int VIEW_TYPE_TITLE_PREMIUM_SHOP = 6;

        private HomeContentsData contentsData;
        private ArrayList<Integer> indexMap;

        public AdapterMap() {
            refreshIndex();
        }

        /**
         * Rebuilds the list from scratch on each call. For example, banners, no brands, hot trends
         * and three premium shops give [BANNER, HOT_TREND, TITLE_PREMIUM_SHOP, PREMIUM_SHOP,
         * PREMIUM_SHOP, PREMIUM_SHOP]. With no data bound, as in the constructor, the list is
         * empty.
         */
        private void refreshIndex() {
            indexMap = new ArrayList<Integer>();

            if (hasBannerData()) {
                indexMap.add(VIEW_TYPE_BANNER);
            }

            if (hasBrandData()) {
                indexMap.add(VIEW_TYPE_BRAND);
            }

            if (hasHotTrendData()) {
                indexMap.add(VIEW_TYPE_HOT_TREND);
            }

            if (hasPremiumShopData()) {
                indexMap.add(VIEW_TYPE_TITLE_PREMIUM_SHOP);
                // Adds one row per shop; the loop variable serves only for counting.
                for (PremiumShopData data : getPremiumShopData()) {
                    indexMap.add(VIEW_TYPE_PREMIUM_SHOP);
                }
            }
        }

        public int getCount() {
            return indexMap.size();
        }

        public int get(int position) {
            return indexMap.get(position);
        }

        private void bindData(HomeContentsData data) {
            contentsData = data;
        }

        /**
         * Each has-check requires bound data and a non-null, non-empty list. The matching getter
         * returns a new empty list otherwise, so it never returns null.
         */
        private boolean hasBannerData() {
            return (contentsData != null && contentsData.getTopBannerList() != null && contentsData.getTopBannerList().size() > 0);
        }

        private boolean hasBrandData() {
            return (contentsData != null && contentsData.getTodaysBrandsList() != null && contentsData.getTodaysBrandsList().size() > 0);
        }

        private ArrayList<TopBannerData> getBannerData() {
            return hasBannerData() ? contentsData.getTopBannerList() : new ArrayList<TopBannerData>();
        }

        private ArrayList<TodaysBrandsData> getBrandData() {
            return hasBrandData() ? contentsData.getTodaysBrandsList() : new ArrayList<TodaysBrandsData>();
        }

        private boolean hasHotTrendData() {
            return (contentsData != null && contentsData.getHotTrendList() != null && contentsData.getHotTrendList().size() > 0);
        }

        private ArrayList<HotTrendData> getHotTrendList() {
            return hasHotTrendData() ? contentsData.getHotTrendList() : new ArrayList<HotTrendData>();
        }

        private boolean hasPremiumShopData() {
            return (contentsData != null && contentsData.getPremiumShopList() != null && contentsData.getPremiumShopList().size() > 0);
        }

        private ArrayList<PremiumShopData> getPremiumShopData() {
            return hasPremiumShopData() ? contentsData.getPremiumShopList() : new ArrayList<PremiumShopData>();
        }

        /**
         * Converts an adapter position into a shop index by counting the rows after the title.
         * With the title at position 2, position 3 gives index 0 and position 5 gives index 2.
         */
        public PremiumShopData getPremiumShopData(int pos) {
            int idxTitle = indexMap.indexOf(VIEW_TYPE_TITLE_PREMIUM_SHOP);
            int targetIndex = pos - idxTitle;
            return contentsData.getPremiumShopList().get(targetIndex - 1);
        }
    }
}
