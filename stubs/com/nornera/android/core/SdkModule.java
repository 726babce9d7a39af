// Stand-in for the location/ads SDK core (outside code, served by no registry): one step of an SDK's start: its dependencies are
// initialized first, then its own set-up runs once; a failure goes to onError and leaves it uninitialized; a disabled
// module does not run.
package com.nornera.android.core;

import android.content.Context;

public class SdkModule {
    private final String key;
    private final SdkModule[] dependencies;
    private boolean initialized;
    private boolean disabled;

    public SdkModule(String key, SdkModule... dependencies) {
        this.key = key;
        this.dependencies = dependencies;
    }

    public String getTag() {
        return key;
    }

    public synchronized void initialize(Context context, Object config) {
        if (initialized || disabled) {
            return;
        }
        for (SdkModule dependency : dependencies) {
            dependency.initialize(context, config);
        }
        if (disabled) {
            return;
        }
        try {
            onBeforeInitialize();
            onSetUp(context, config);
            onInitialize(context, config);
            onAfterInitialize();
            initialized = !disabled;
        } catch (RuntimeException e) {
            onError(e);
            return;
        }
        if (initialized) {
            onInitialized();
        }
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** Starts a module that needs no config (the core's own). */
    public void start() {
        initialize(AppContext.get(), null);
    }

    public synchronized void disable() {
        disabled = true;
        initialized = false;
    }

    protected void onBeforeInitialize() {
    }

    protected void onSetUp(Context context, Object config) {
    }

    protected void onInitialize(Context context, Object config) {
    }

    protected void onAfterInitialize() {
    }

    protected void onInitialized() {
    }

    protected void onError(Throwable error) {
        disable();
    }

    @Override
    public String toString() {
        return key;
    }
}
