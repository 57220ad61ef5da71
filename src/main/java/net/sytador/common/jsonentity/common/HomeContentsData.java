package net.sytador.common.jsonentity.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Home contents (main_integration_contents3): top banners, today's brands, hot trend and premium shops.
 */
public class HomeContentsData {
    private ArrayList<TopBannerData> topBannerList;
    private ArrayList<TodaysBrandsData> todaysBrandsList;
    private ArrayList<HotTrendData> hotTrendList;
    private ArrayList<PremiumShopData> premiumShopList;

    public ArrayList<TopBannerData> getTopBannerList() {
        return topBannerList;
    }

    public ArrayList<TodaysBrandsData> getTodaysBrandsList() {
        return todaysBrandsList;
    }

    public ArrayList<HotTrendData> getHotTrendList() {
        return hotTrendList;
    }

    public ArrayList<PremiumShopData> getPremiumShopList() {
        return premiumShopList;
    }

    /**
     * Reorders every section at random, so each parse shows the contents in a new order.
     */
    public void shuffleData() {
        shuffle(topBannerList);
        shuffle(todaysBrandsList);
        shuffle(hotTrendList);
        shuffle(premiumShopList);
    }

    private void shuffle(List<?> list) {
        if (list != null) {
            Collections.shuffle(list);
        }
    }
}
