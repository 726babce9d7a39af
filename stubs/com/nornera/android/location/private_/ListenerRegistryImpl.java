// Stand-in for a missing part of the location SDK copy: the listeners an app adds for the SDK's events, each
// with the handler it is told on.
package com.nornera.android.location.private_;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistryImpl implements ListenerRegistry {
    private final EventBus eventBus = new EventBus();
    private final Map<LocationEventListener2, Handler> listeners = new ConcurrentHashMap<>();

    public ListenerRegistryImpl(Context context) {
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public void addListener(LocationEventListener2 listener) {
        addListener(listener, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void addListener(LocationEventListener2 listener, Handler handler) {
        listeners.put(listener, handler);
    }
}
