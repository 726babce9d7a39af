// Stand-in for the location/ads SDK core (outside code, served by no registry): the SDK's event bus. Subscribers
// register for an event class and get each event posted of it; each component gets its own looper thread.
package com.nornera.android.core.private_;

import com.nornera.android.core.util.SafeHandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
    /** Takes the events of the classes it is registered for. */
    public interface Subscriber {
        void deliver(BusEvent event);
    }

    private final Map<Class<?>, List<Subscriber>> subscribers = new HashMap<>();
    private final Map<Class<?>, SafeHandlerThread> threads = new HashMap<>();

    public synchronized void register(Class<? extends BusEvent> eventClass, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            subscribers.put(eventClass, list);
        }
        list.add(subscriber);
    }

    public synchronized void unregister(Class<? extends BusEvent> eventClass, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(eventClass);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    /** Hands the event to every subscriber of its class; returns whether there was one. */
    public boolean post(BusEvent event) {
        List<Subscriber> list;
        synchronized (this) {
            List<Subscriber> registered = subscribers.get(event.getClass());
            list = registered == null ? new ArrayList<Subscriber>() : new ArrayList<>(registered);
        }
        for (Subscriber subscriber : list) {
            subscriber.deliver(event);
        }
        return !list.isEmpty();
    }

    /** The component's looper thread, started on first use. */
    public synchronized SafeHandlerThread get(Class<?> componentClass) {
        SafeHandlerThread thread = threads.get(componentClass);
        if (thread == null) {
            thread = new SafeHandlerThread(componentClass.getSimpleName(), null);
            thread.startThread();
            threads.put(componentClass, thread);
        }
        return thread;
    }

    /** Ends the component's thread once it has run what was posted; a later get starts a new one. */
    public synchronized void release(Class<?> componentClass) {
        SafeHandlerThread thread = threads.remove(componentClass);
        if (thread != null) {
            thread.quitSafely();
        }
    }
}
