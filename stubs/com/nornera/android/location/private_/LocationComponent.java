// Stand-in for a missing part of the location SDK copy: the base of the location components (scanners, trackers):
// each runs on its own thread of the SDK's bus, is started and stopped by the location engine, and answers the
// requesters that asked it with a result or a LocationError.
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.EventDispatcher;

import java.util.Collection;

public abstract class LocationComponent {
    protected final EventDispatcher bus;

    protected LocationComponent(EventDispatcher bus) {
        this.bus = bus;
    }

    public void onStart() {
        bus.get(getComponentClass());
    }

    public abstract void onStop();

    public abstract void onResume();

    /** Hands the last result on to the requesters still waiting. */
    public abstract void notifyLastReport();

    protected Class<?> getComponentClass() {
        return getClass();
    }

    /** Runs the task on this component's thread. */
    protected void post(Runnable task) {
        bus.get(getComponentClass()).post(task);
    }

    /** Ends this component's thread. */
    protected void release() {
        bus.release(getComponentClass());
    }

    /** Answers each requester with the result, or with the error when it is a LocationError. */
    @SuppressWarnings("unchecked")
    protected void notifyListeners(Object result, Collection<? extends EventBus2<?>> requesters) {
        for (EventBus2<?> requester : requesters) {
            if (result instanceof LocationError) {
                requester.onError((LocationError) result);
            } else {
                ((EventBus2<Object>) requester).onResult(result);
            }
        }
    }
}
