package net.sytador.common.jsonentity.qstyle;

import java.util.ArrayList;

import net.sytador.common.jsonentity.qstyle.SideNavigationData.SideLinkData;

/**
 * Top-menu groups: 0 brand/market, 1 curation, 2 store. An empty group hides its tab.
 */
public class TopMenuDataList extends ArrayList<ArrayList<SideLinkData>> {
}
