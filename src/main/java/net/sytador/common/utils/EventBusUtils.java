package net.sytador.common.utils;

public class EventBusUtils {

    /**
     * A CommEventPassenger, so one post reaches onEvent(QstyleEventObj) and onEvent(CommEventPassenger).
     */
    public static class QstyleEventObj extends CommEventPassenger {

        public QstyleEventObj(String eventName) {
            super(eventName);
        }
    }
}
