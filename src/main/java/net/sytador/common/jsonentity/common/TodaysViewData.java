/*
 * Holds a parsed list of recently viewed goods together with the count value that came with it.
 * Each item carries a goods number, an image content number, a sell price and an image path, all
 * kept as strings. Callers read the whole list or only the first item.
 */
package net.sytador.common.jsonentity.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TodaysViewData {
    /**
     * May stay null when the JSON has no "item_list" key.
     */
    @SerializedName("item_list")
    private ArrayList<TodaysViewItem> item_list;

    /**
     * Kept exactly as the JSON string; it is never derived from the size of item_list.
     */
    @SerializedName("item_count")
    private String item_count;

    /**
     * Returns null both when the list is absent and when it is empty, so one null check covers
     * both cases; for example, [] gives null and [a, b] gives a.
     */
    public TodaysViewItem getFirstItem() {
        if (item_list == null || item_list.size() == 0) return null;
        return item_list.get(0);
    }

    public String getItem_count() {
        return item_count;
    }

    public ArrayList<TodaysViewItem> getItem_list() {
        return item_list;
    }

    public static class TodaysViewItem {
        @SerializedName("gd_no")
        private String gd_no;
        @SerializedName("img_content_no")
        private String img_content_no;
        @SerializedName("sell_price")
        private String sell_price;
        @SerializedName("gd_image")
        private String gd_image;

        public String getGd_no() {
            return gd_no;
        }

        public String getImg_content_no() {
            return img_content_no;
        }

        public String getSell_price() {
            return sell_price;
        }

        public String getGd_image() {
            return gd_image;
        }
    }
}
