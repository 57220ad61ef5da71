/*
 * Holds the same launch information as SytadorAppInformation, including notice type, message, URL,
 * version, cache-reset flag and event info. It also exposes gender, and it is the type that
 * Noticeable.getAppInfo returns. All values stay as the JSON strings, except that the reset flag
 * is read as a boolean.
 */
package net.sytador.common.jsonentity.qstyle;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Same JSON shape as SytadorAppInformation, but it adds getGender and uses this package's
 * FloatingEventInfoData.
 */
public class SytadorShoppingAppInformation {
    @SerializedName("Gender")
    private String gender;
    /**
     * Stored as text; isResetCache turns it into a boolean.
     */
    @SerializedName("IsResetCache")
    private String isResetCache;

    @SerializedName("AppVersion")
    private String version;

    @SerializedName("NoticeType")
    private String noticeType;
    @SerializedName("NoticeMessage")
    private String noticeMessage;
    @SerializedName("NoticeUrl")
    private String noticeUrl;

    @SerializedName("IntroImage1")
    private String introImgae1;
    @SerializedName("IntroImage2")
    private String introImgae2;

    /**
     * Resolves to the FloatingEventInfoData in this package, so the hide-hour getter returns an
     * int.
     */
    @SerializedName("EventInfo")
    private FloatingEventInfoData eventInfo;

    /**
     * Compares case-insensitively against "true": "TRUE" gives true, while an empty string, null
     * or "false" give false.
     */
    public boolean isResetCache() {
        return !TextUtils.isEmpty(isResetCache) && isResetCache.toLowerCase().equals("true");
    }

    public String getMessage() {
        return noticeMessage;
    }

    public String getType() {
        return noticeType;
    }

    public String getUrl() {
        return noticeUrl;
    }

    public String getVersion() {
        return version;
    }

    public FloatingEventInfoData getEventInfo() {
        return eventInfo;
    }

    /**
     * Returned as received, with no check of its value.
     */
    public String getGender() {
        return gender;
    }
}
