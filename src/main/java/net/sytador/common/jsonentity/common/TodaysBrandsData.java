/*
 * One brand of today's brands section: name, link, main and logo images, plus nested lists of
 * keyword links and goods images; a list missing from the JSON stays null.
 */
package net.sytador.common.jsonentity.common;

import java.util.ArrayList;

public class TodaysBrandsData {
    private String name;
    private String url;
    private String mainImgPath;
    private String logoImgPath;
    private ArrayList<BrandKeyword> brandKeywordList;
    private ArrayList<BrandItem> brandItemList;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMainImgPath() {
        return mainImgPath;
    }

    public String getLogoImgPath() {
        return logoImgPath;
    }

    public ArrayList<BrandKeyword> getBrandKeywordList() {
        return brandKeywordList;
    }

    public ArrayList<BrandItem> getBrandItemList() {
        return brandItemList;
    }

    /**
     * A keyword and the URL it links to.
     */
    public static class BrandKeyword {
        private String keyword;
        private String url;

        public String getKeyowrd() {
            return keyword;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Only the goods image path is kept for each brand item.
     */
    public static class BrandItem {
        private String goodsImgPath;

        public String getGoodsImgPath() {
            return goodsImgPath;
        }
    }
}
