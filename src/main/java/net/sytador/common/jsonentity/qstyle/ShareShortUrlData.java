/*
 * Reads a share response whose "d" key holds the short-link payload as a string.
 */
package net.sytador.common.jsonentity.qstyle;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ShareShortUrlData {

    /**
     * Typed as a String, so Gson stores the value of "d" exactly as it arrived.
     */
    @SerializedName("d")
    private String shortData;

    public String getData() {
        return shortData;
    }

    /**
     * Maps "short_url", "available_curator_register" and "affiliate_contract_cd".
     */
    public class ShortData {

        @SerializedName("short_url")
        private String shortURL;
        @SerializedName("available_curator_register")
        private String availableCuratorRegister;
        @SerializedName("affiliate_contract_cd")
        private String affiliateContrackCd;

        public String getShortURL() {
            return shortURL;
        }

        /**
         * The check ignores case: "TRUE" gives true, while null, "" and "yes" give false.
         */
        public boolean isAvailableCuratorRegister() {
            return (TextUtils.isEmpty(availableCuratorRegister) == false) ? "true".equals(availableCuratorRegister.toLowerCase()) : false;
        }

        public String getAffiliateContrackCd() {
            return affiliateContrackCd;
        }

    }
}
