/*
 * Immutable record of one activity change, holding a previous type, a current type and a
 * timestamp, built only through the nested Builder. Equality and hashing use all three fields, so
 * two events with the same values are interchangeable as map keys or set members.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.Event;

/**
 * Represents a single activity transition event.
 *
 * @hide
 */
public class ActivityTransitionEvent implements Event {

    public static class Builder {

        /**
         * Both types start at 4, so a Builder whose type setters are never called still yields 4
         * for each; timestamp starts at 0.
         */
        private int previousType = 4;
        private int currentType = 4;
        private long timestamp;

        public Builder setPreviousType(int previousType) {
            this.previousType = previousType;
            return this;
        }

        public Builder setCurrentType(int currentType) {
            this.currentType = currentType;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Each call copies the Builder's current values into a new event, so one Builder can
         * produce several independent events.
         */
        public ActivityTransitionEvent build() {
            return new ActivityTransitionEvent(this);
        }

    }

    private int previousType;
    private int currentType;
    private long timestamp;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Matching on getClass() means an instance of a subclass is never equal to a plain event.
        if (o == null || getClass() != o.getClass()) return false;

        ActivityTransitionEvent that = (ActivityTransitionEvent) o;

        if (previousType != that.previousType) return false;
        if (currentType != that.currentType) return false;
        return timestamp == that.timestamp;

    }

    @Override
    public int hashCode() {
        int result = previousType;
        result = 31 * result + currentType;
        // Folds the 64-bit timestamp into an int by XOR-ing its high and low 32-bit halves, the
        // same scheme Long.hashCode uses.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "ActivityTransitionEvent{" +
                "previousType=" + previousType +
                ", currentType=" + currentType +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * Private, so the Builder is the only way to create an event.
     */
    private ActivityTransitionEvent(Builder builder) {
        previousType = builder.previousType;
        currentType = builder.currentType;
        timestamp = builder.timestamp;
    }

}
