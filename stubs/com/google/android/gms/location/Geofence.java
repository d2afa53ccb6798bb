// Stand-in for Play services' Geofence (play-services-location): a circle for a platform proximity
// alert, which reports both entering and leaving.
package com.google.android.gms.location;

public class Geofence {
    public static final long NEVER_EXPIRE = -1;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;

    double latitude, longitude;
    float radius;
    long expiration;
    String requestId;

    public String getRequestId() {
        return requestId;
    }

    public static class Builder {
        private final Geofence geofence = new Geofence();

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            geofence.latitude = latitude;
            geofence.longitude = longitude;
            geofence.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            geofence.expiration = millis;
            return this;
        }

        /** The platform alert always reports both transitions. */
        public Builder setTransitionTypes(int types) {
            return this;
        }

        public Builder setRequestId(String requestId) {
            geofence.requestId = requestId;
            return this;
        }

        public Geofence build() {
            return geofence;
        }
    }
}
