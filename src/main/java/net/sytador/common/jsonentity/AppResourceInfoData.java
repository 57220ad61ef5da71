/*
 * Gson model of the app settings: the field initializers supply defaults, which stay in place for
 * keys absent from the JSON because the class has a no-argument constructor for Gson to run.
 * openApiUrl alone has no initializer; its getter falls back to a stored preference, then to a
 * built-in URL. Currency code and symbol are the only settable fields, so they can change after
 * parsing.
 */
package net.sytador.common.jsonentity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import net.sytador.common.CommApplication;
import net.sytador.common.utils.managers.PreferenceManager;

/**
 * The app's settings. A new instance holds the defaults; the "ContentsAppInfo" contents replace any of them.
 */
public class AppResourceInfoData {
    private static final String DEFAULT_OPEN_API_URL = "https://api.shop.example/openapi";

    @SerializedName("OpenApiUrl")
    private String openApiUrl;
    @SerializedName("ApiKey")
    private String apiKey = "shop-example-api-key";
    @SerializedName("AppCode")
    private String sytadorAppCode = "STYLE_JP";
    @SerializedName("PushServiceType")
    private String pushServiceType = "GCM";
    @SerializedName("LogMode")
    private int logMode = 0;
    @SerializedName("SiteUrl")
    private String siteUrl = "https://www.shop.example";
    @SerializedName("SiteSSLUrl")
    private String siteSSLUrl = "https://www.shop.example";
    @SerializedName("SiteDomain")
    private String siteDomain = "https://www.shop.example";
    @SerializedName("CurrencyCode")
    private String currencyCode = "JPY";
    @SerializedName("Currency")
    private String currency = "円";

    /** The contents' own URL when they carry one, else the "openApiUrl" preference, else the default. */
    public String getOpenApiUrl() {
        // An empty value counts as missing like null, so a blank OpenApiUrl still falls back.
        if (!TextUtils.isEmpty(openApiUrl)) {
            return openApiUrl;
        }
        // Uses CommApplication.sAppContext, which must already be set when this getter runs; an
        // empty stored value also falls through to the default.
        String stored = PreferenceManager.getInstance(CommApplication.sAppContext).getString("openApiUrl");
        return TextUtils.isEmpty(stored) ? DEFAULT_OPEN_API_URL : stored;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSytadorAppCode() {
        return sytadorAppCode;
    }

    public String getPushServiceType() {
        return pushServiceType;
    }

    public int getLogMode() {
        return logMode;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getSiteSSLUrl() {
        return siteSSLUrl;
    }

    public String getSiteDomain() {
        return siteDomain;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
