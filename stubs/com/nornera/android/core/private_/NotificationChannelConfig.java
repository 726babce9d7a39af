// Stand-in for the location/ads SDK core (outside code, served by no registry): what a notification channel of the SDK is made of.
package com.nornera.android.core.private_;

public final class NotificationChannelConfig {
    final String id;
    final int nameResId;
    final int descriptionResId;
    final Boolean vibrationEnabled;
    final int importance;
    final String defaultName;
    final Boolean showBadge;

    private NotificationChannelConfig(Builder builder) {
        this.id = builder.id;
        this.nameResId = builder.nameResId;
        this.descriptionResId = builder.descriptionResId;
        this.vibrationEnabled = builder.vibrationEnabled;
        this.importance = builder.importance;
        this.defaultName = builder.defaultName;
        this.showBadge = builder.showBadge;
    }

    public static final class Builder {
        private String id;
        private int nameResId;
        private int descriptionResId;
        private Boolean vibrationEnabled;
        private int importance;
        private String defaultName;
        private Boolean showBadge;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(int nameResId) {
            this.nameResId = nameResId;
            return this;
        }

        public Builder setDescription(int descriptionResId) {
            this.descriptionResId = descriptionResId;
            return this;
        }

        public Builder setVibrationEnabled(Boolean vibrationEnabled) {
            this.vibrationEnabled = vibrationEnabled;
            return this;
        }

        public Builder setImportance(int importance) {
            this.importance = importance;
            return this;
        }

        /** The name when the name resource is missing. */
        public Builder setDefaultName(String defaultName) {
            this.defaultName = defaultName;
            return this;
        }

        public Builder setShowBadge(Boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        public NotificationChannelConfig build() {
            return new NotificationChannelConfig(this);
        }
    }
}
