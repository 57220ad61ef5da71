package net.sytador.common.jsonentity.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Currency title list of the currency contents: the currency code and the unit shown after a price.
 */
public class GroupDataList extends ArrayList<GroupDataList.GroupDataItem> {

    public static class GroupDataItem {
        @SerializedName("title")
        private String title;

        @SerializedName("unit_code")
        private String unitCode;

        public String getTitle() {
            return title;
        }

        public String getUnitCode() {
            return unitCode;
        }
    }
}
