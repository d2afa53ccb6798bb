// Stand-in for Play services' geofencing API (play-services-location): each geofence becomes a
// platform proximity alert that sends the app's PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private final Map<String, PendingIntent> alerts = new HashMap<>();

    /**
     * Returns nothing and sets the alerts at once here, while the real method returns a
     * PendingResult with the status.
     */
    public void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
        LocationManager manager = FusedLocationProviderApi.manager(client);
        for (Geofence g : geofences) {
            manager.addProximityAlert(g.latitude, g.longitude, g.radius, g.expiration, intent);
            alerts.put(g.requestId, intent);
        }
    }

    public void removeGeofences(GoogleApiClient client, List<String> requestIds) {
        LocationManager manager = FusedLocationProviderApi.manager(client);
        for (String id : requestIds) {
            PendingIntent intent = alerts.remove(id);
            if (intent != null) manager.removeProximityAlert(intent);
        }
    }
}
