/*
 * One premium shop of the home contents: name, description, link, a visit count kept as text, a
 * wallpaper image and a nested list of goods. No field has an initializer, so an absent key leaves
 * null, including a null item list.
 */
package net.sytador.common.jsonentity.common;

import java.util.ArrayList;

public class PremiumShopData {
    private String name;
    private String desc;
    private String url;
    private String visitCount;
    private String wallPaperImgPath;
    private ArrayList<ShopMainItem> shopMainItemList;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getVisitCount() {
        return visitCount;
    }

    public String getWallPaperImgPath() {
        return wallPaperImgPath;
    }

    public ArrayList<ShopMainItem> getShopMainItemList() {
        return shopMainItemList;
    }

    /**
     * A goods item of the shop: price as text, image path and goods URL.
     */
    public static class ShopMainItem {
        private String price;
        private String goodsImgPath;
        private String goodsUrl;

        public String getPrice() {
            return price;
        }

        public String getGoodsImgPath() {
            return goodsImgPath;
        }

        public String getGoodsUrl() {
            return goodsUrl;
        }
    }
}
