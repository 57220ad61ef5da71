package net.sytador.common.qstyle.main.floatingevent;

/**
 * One floating event, with the JSON fields of the app info's event. Dates are "yyyy-MM-dd"; the event runs from its
 * start day to its end day.
 */
public class FloatingEventInfoData extends net.sytador.common.jsonentity.qstyle.FloatingEventInfoData {

    /** @param day "yyyy-MM-dd" */
    public boolean isRunningOn(String day) {
        return getEventStartDate().compareTo(day) <= 0 && day.compareTo(getEventEndDate()) <= 0;
    }
}
