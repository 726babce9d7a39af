// Stand-in for the location/ads SDK core (outside code, served by no registry): the SDK's local data storage settings; it keeps
// the limits the config gives.
package com.nornera.android.core.private_;

public class Storage {
    private Object settings;

    public synchronized void applyConfig(Object settings) {
        this.settings = settings;
    }

    @Override
    public synchronized String toString() {
        return "Storage{" + settings + '}';
    }
}
