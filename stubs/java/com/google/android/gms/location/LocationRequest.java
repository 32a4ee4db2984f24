// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location). The GPS
// provider behind the stand-in client delivers each fix, so only the update count is honoured.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = Priority.PRIORITY_HIGH_ACCURACY;

    final int maxUpdates;

    private LocationRequest(int maxUpdates) {
        this.maxUpdates = maxUpdates;
    }

    public static final class Builder {
        private int maxUpdates = Integer.MAX_VALUE;

        /**
         * Interval, priority and the other settings are dropped in this stub; only setMaxUpdates
         * reaches the built request, while Play services honours them all.
         */
        public Builder(long intervalMillis) {
        }

        public Builder setPriority(int priority) {
            return this;
        }

        public Builder setIntervalMillis(long millis) {
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long millis) {
            return this;
        }

        public Builder setMaxUpdateDelayMillis(long millis) {
            return this;
        }

        public Builder setWaitForAccurateLocation(boolean wait) {
            return this;
        }

        public Builder setMaxUpdates(int maxUpdates) {
            this.maxUpdates = maxUpdates;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(maxUpdates);
        }
    }
}
