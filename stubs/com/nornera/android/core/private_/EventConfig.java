// Stand-in for the location/ads SDK core (outside code, served by no registry): how one analytics event is sent (its priority).
package com.nornera.android.core.private_;

public final class EventConfig {
    private final int priority;

    private EventConfig(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventConfig && ((EventConfig) o).priority == priority;
    }

    @Override
    public int hashCode() {
        return priority;
    }

    @Override
    public String toString() {
        return "priority " + priority;
    }

    public static final class Builder {
        private int priority;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public EventConfig build() {
            return new EventConfig(priority);
        }
    }
}
