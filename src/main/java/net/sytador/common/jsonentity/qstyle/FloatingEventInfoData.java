/*
 * Describes a floating event banner: the page it links to, its image, its date range, its type,
 * and how many hours it stays hidden after being closed.
 */
package net.sytador.common.jsonentity.qstyle;

import com.google.gson.annotations.SerializedName;

import net.sytador.common.utils.QMathUtils;

/**
 * The dates stay raw strings.
 */
public class FloatingEventInfoData {

    /**
     * Declared here even though the class does not implement Serializable.
     */
    private static final long serialVersionUID = -3443478126809519894L;

    @SerializedName("event_url")
    private String eventUrl;

    @SerializedName("event_banner_image_url")
    private String eventBannerImageUrl;

    /**
     * Kept as the raw JSON string; the getter converts it to an int.
     */
    @SerializedName("event_close_hide_hour")
    private String eventCloseHideHour;

    @SerializedName("event_start_date")
    private String eventStartDate;

    @SerializedName("event_end_date")
    private String eventEndDate;

    @SerializedName("event_type")
    private String eventType;

    public String getEventUrl() {
        return eventUrl;
    }

    public String getEventBannerImageUrl() {
        return eventBannerImageUrl;
    }

    /**
     * Parses the stored string through QMathUtils.parseInt on every call, so a caller always gets
     * an int while the raw text is left unchanged.
     */
    public int getEventCloseHideHour() {
        return QMathUtils.parseInt(eventCloseHideHour);
    }

    public String getEventStartDate() {
        return eventStartDate;
    }

    public String getEventEndDate() {
        return eventEndDate;
    }

    public String getEventType() {
        return eventType;
    }
}
