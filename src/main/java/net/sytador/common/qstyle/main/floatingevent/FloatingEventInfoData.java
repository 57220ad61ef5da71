package net.sytador.common.qstyle.main.floatingevent;

import com.google.gson.annotations.SerializedName;

import net.sytador.common.utils.QMathUtils;

/**
 * One floating event. Dates are "yyyy-MM-dd"; the event runs from its start day to its end day.
 */
public class FloatingEventInfoData {

    @SerializedName("event_url")
    private String eventUrl;

    @SerializedName("event_banner_image_url")
    private String eventBannerImageUrl;

    @SerializedName("event_close_hide_hour")
    private String eventCloseHideHour;

    @SerializedName("event_start_date")
    private String eventStartDate;

    @SerializedName("event_end_date")
    private String eventEndDate;

    public String getEventUrl() {
        return eventUrl;
    }

    public String getEventBannerImageUrl() {
        return eventBannerImageUrl;
    }

    public int getEventCloseHideHour() {
        return QMathUtils.parseInt(eventCloseHideHour);
    }

    /** @param day "yyyy-MM-dd" */
    public boolean isRunningOn(String day) {
        return eventStartDate.compareTo(day) <= 0 && day.compareTo(eventEndDate) <= 0;
    }
}
