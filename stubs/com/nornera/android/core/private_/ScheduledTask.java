// Stand-in for the location/ads SDK core (outside code, served by no registry): a repeating background task
// (id, broadcast action, intervals, the receiver it wakes and, on Android 8.0+, its job service).
package com.nornera.android.core.private_;

public final class ScheduledTask {
    private final int id;
    private final String action;
    private final String scopedAction;
    private final long interval;
    private final long fastestInterval;
    private final long initialDelay;
    private final Class<?> receiver;
    private final Class<?> jobService;

    private ScheduledTask(Builder builder) {
        id = builder.id;
        action = builder.action;
        scopedAction = builder.scopedAction;
        interval = builder.interval;
        fastestInterval = builder.fastestInterval;
        initialDelay = builder.initialDelay;
        receiver = builder.receiver;
        jobService = builder.jobService;
    }

    public int getId() {
        return id;
    }

    public String getScopedAction() {
        return scopedAction;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public long getInitialDelay() {
        return initialDelay;
    }

    public Class<?> getReceiver() {
        return receiver;
    }

    public Class<?> getJobService() {
        return jobService;
    }

    public static final class Builder {
        private int id;
        private String action;
        private String scopedAction;
        private long interval;
        private long fastestInterval;
        private long initialDelay;
        private Class<?> receiver;
        private Class<?> jobService;

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder scopedAction(String scopedAction) {
            this.scopedAction = scopedAction;
            return this;
        }

        public Builder interval(long interval) {
            this.interval = interval;
            return this;
        }

        public Builder fastestInterval(long fastestInterval) {
            this.fastestInterval = fastestInterval;
            return this;
        }

        public Builder initialDelay(long initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public Builder receiver(Class<?> receiver) {
            this.receiver = receiver;
            return this;
        }

        public Builder jobService(Class<?> jobService) {
            this.jobService = jobService;
            return this;
        }

        public ScheduledTask build() {
            return new ScheduledTask(this);
        }
    }
}
