// Stand-in for Play services' GeofencingEvent (play-services-location): reads the platform
// proximity alert's extra.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;

public class GeofencingEvent {
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;
    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        // Any intent without the platform's entering extra counts as an error here, while the real
        // event reads its own geofencing extras.
        return !intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING);
    }

    public int getErrorCode() {
        return hasError() ? GEOFENCE_NOT_AVAILABLE : -1;
    }

    public int getGeofenceTransition() {
        if (hasError()) return -1;
        return intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
    }
}
