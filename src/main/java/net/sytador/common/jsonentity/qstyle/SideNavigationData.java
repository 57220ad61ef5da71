/*
 * Gson model of the side navigation contents: two lists, events and curator menu entries, both of
 * SideLinkData, each a title and a connect_url link; a list missing from the JSON stays null.
 */
package net.sytador.common.jsonentity.qstyle;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Side-navigation contents: the event links and the curator menu links of the left drawer.
 */
public class SideNavigationData {

    @SerializedName("event_list")
    private ArrayList<SideLinkData> eventList;

    @SerializedName("curator_menu_list")
    private ArrayList<SideLinkData> curatorMenuList;

    public ArrayList<SideLinkData> getEventList() {
        return eventList;
    }

    public ArrayList<SideLinkData> getCuratorMenuList() {
        return curatorMenuList;
    }

    /**
     * Shared by both lists, so a change here affects events and curator menu alike.
     */
    public static class SideLinkData {
        @SerializedName("title")
        private String title;

        @SerializedName("connect_url")
        private String connectUrl;

        public String getTitle() {
            return title;
        }

        public String getConnectUrl() {
            return connectUrl;
        }
    }
}
