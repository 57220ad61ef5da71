/*
 * Parses best-seller search results as a JSON array of SytadorSearchAPIResult, with an optional
 * app-information object attached through the Noticeable contract.
 */
package net.sytador.common.jsonentity.qstyle;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.sytador.common.jsonentity.common.SytadorSearchAPIResult;

public class ContentsBestSellerGoodsList extends ArrayList<SytadorSearchAPIResult> implements Noticeable {

    @SerializedName("PMNoticeInfo")
    private SytadorShoppingAppInformation appInformation;

    /**
     * Returns true exactly when appInformation is non-null.
     */
    @Override
    public boolean isExistNotice() {
        return (appInformation != null);
    }

    @Override
    public SytadorShoppingAppInformation getAppInfo() {
        return appInformation;
    }

}
