package net.sytador.common.utils;

/**
 * Event carrying the name of the action it announces.
 */
public class CommEventPassenger {

    private String mEventMethodName;

    public CommEventPassenger(String eventMethodName) {
        mEventMethodName = eventMethodName;
    }

    public String getmEventMethodName() {
        return mEventMethodName;
    }
}
