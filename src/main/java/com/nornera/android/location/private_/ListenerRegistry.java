/*
 * Lets callers reach the event bus and register location listeners, optionally with a Handler.
 */
package com.nornera.android.location.private_;

import android.os.Handler;

public interface ListenerRegistry
{
    EventBus getEventBus();

    void addListener(LocationEventListener2 locationListener);

    void addListener(LocationEventListener2 locationListener, Handler handler);
}
