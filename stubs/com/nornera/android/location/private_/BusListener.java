// Stand-in for a missing part of the location SDK copy: what a subscription on the SDK's bus hands its events and
// answers to; they run on the owning component's thread (at once when it has none).
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.BusEvent;

public abstract class BusListener {
    private final LocationComponent owner;

    public BusListener(LocationComponent owner) {
        this.owner = owner;
    }

    public abstract void handle(BusEvent event);

    /** The answer to a request. */
    public void onResult(Object result) {
    }

    public void onError(LocationError error) {
    }

    void run(Runnable task) {
        if (owner != null) {
            owner.post(task);
        } else {
            task.run();
        }
    }
}
