/*
 * Tests this package's EventBus: an event reaches each registered subscriber whose onEvent
 * parameter type it is an instance of, delivery runs on the posting thread, and unregister ends
 * delivery.
 */
package net.sytador.qlibrary.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sytador.common.utils.CommEventPassenger;
import net.sytador.common.utils.EventBusUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventBusTest {

    public static class PassengerSubscriber {
        final List<String> names = new ArrayList<String>();
        /**
         * Set to the thread that ran the last delivery, so the second test can compare it with the
         * posting thread.
         */
        Thread thread;

        public void onEvent(CommEventPassenger event) {
            names.add(event.getmEventMethodName());
            thread = Thread.currentThread();
        }
    }

    public static class QstyleSubscriber {
        final List<String> names = new ArrayList<String>();

        public void onEvent(EventBusUtils.QstyleEventObj event) {
            names.add(event.getmEventMethodName());
        }
    }

    @Test
    public void eventReachesEachOnEventWhoseTypeItIsAnInstanceOf() {
        EventBus bus = new EventBus();
        PassengerSubscriber passenger = new PassengerSubscriber();
        QstyleSubscriber qstyle = new QstyleSubscriber();
        bus.register(passenger);
        bus.register(qstyle);

        // A QstyleEventObj is also a CommEventPassenger, so it reaches both subscribers; the plain
        // CommEventPassenger reaches only passenger, and the String matches neither subscriber,
        // and posting it must not throw.
        bus.post(new EventBusUtils.QstyleEventObj("event_action_cart_badge_change"));
        bus.post(new CommEventPassenger("Refresh_Login_info"));
        bus.post("no subscriber takes a String");

        assertEquals(Arrays.asList("event_action_cart_badge_change", "Refresh_Login_info"), passenger.names);
        assertEquals(Arrays.asList("event_action_cart_badge_change"), qstyle.names);
    }

    @Test
    public void deliveryIsOnThePostingThreadAndEndsWithUnregister() throws Exception {
        final EventBus bus = new EventBus();
        PassengerSubscriber passenger = new PassengerSubscriber();
        bus.register(passenger);
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                bus.post(new CommEventPassenger("event_action_qbox_badge_change"));
            }
        });
        poster.start();
        // join makes the subscriber's writes on the poster thread visible here, and guarantees the
        // post has finished before the assertion.
        poster.join();
        assertEquals(poster, passenger.thread);

        bus.unregister(passenger);
        // Unregistering an object that was never registered must pass without error; after this,
        // posts no longer reach passenger, so names keeps only the first event.
        bus.unregister(new Object());
        bus.post(new CommEventPassenger("Refresh_Login_info"));
        assertEquals(1, passenger.names.size());
        assertTrue(passenger.names.contains("event_action_qbox_badge_change"));
    }
}
