/*
 * Keeps a list of subscriber objects and delivers each posted event synchronously, by reflection,
 * to every public one-argument onEvent method whose parameter type accepts the event. Registering
 * an object that is already present (by equals) adds nothing. Delivery runs over a copy of the
 * list taken under the lock, so handlers may register or unregister during a post and that change
 * only affects the next post. The first handler that throws stops delivery to the remaining
 * subscribers.
 */
package net.sytador.qlibrary.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers a posted event, on the posting thread, to every public onEvent(X) of the registered
 * objects whose parameter type X the event is an instance of.
 */
public class EventBus {

    /**
     * Shared process-wide bus; other instances created with new keep their own separate lists.
     */
    private static final EventBus sDefault = new EventBus();

    private final List<Object> mSubscribers = new ArrayList<Object>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public synchronized void register(Object subscriber) {
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> subscribers;
        synchronized (this) {
            // Handlers are invoked outside the lock on this snapshot, so they can call register or
            // unregister without a ConcurrentModificationException.
            subscribers = new ArrayList<Object>(mSubscribers);
        }
        for (Object subscriber : subscribers) {
            // getMethods lists public methods including inherited ones, so an onEvent declared in
            // a superclass also receives events.
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // A subscriber with both onEvent(Object) and onEvent(String) gets a String event
                // twice; isInstance is false for a null event, so posting null reaches no handler.
                if (method.getName().equals("onEvent") && types.length == 1 && types[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // Unwraps the handler's own exception, which then propagates to the
                        // poster.
                        throw new IllegalStateException(e.getCause());
                    }
                }
            }
        }
    }
}
