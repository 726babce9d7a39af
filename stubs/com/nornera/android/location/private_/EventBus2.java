// Stand-in for a missing part of the location SDK copy: a subscription on the SDK's bus, and the handle a
// requester gives a component to be answered through (a result of type T or a LocationError).
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.BusEvent;
import com.nornera.android.core.private_.EventDispatcher;

public class EventBus2<T> implements EventDispatcher.Subscriber {
    private final BusListener listener;

    public EventBus2(BusListener listener) {
        this.listener = listener;
    }

    @Override
    public void deliver(final BusEvent event) {
        listener.run(new Runnable() {
            @Override
            public void run() {
                listener.handle(event);
            }
        });
    }

    public void onResult(final T result) {
        listener.run(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    public void onError(final LocationError error) {
        listener.run(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
