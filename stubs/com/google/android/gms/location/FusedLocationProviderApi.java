// Stand-in for Play services' fused location provider (play-services-location): the platform
// LocationManager's providers give the last location and the updates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
        }
        return last;
    }

    /** The updates end when the client disconnects. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client);
        android.location.LocationListener l = listener::onLocationChanged;
        // Only high accuracy uses GPS, and every other priority uses the network provider, while
        // the real fused provider blends sources.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Updates arrive on the main thread whatever thread asked, while the real call delivers
        // them on the calling thread's Looper.
        manager.requestLocationUpdates(provider, new android.location.LocationRequest.Builder(request.interval)
                .setQuality(request.priority).setMinUpdateIntervalMillis(request.fastestInterval).build(),
                client.getContext().getMainExecutor(), l);
        client.onDisconnect.add(() -> manager.removeUpdates(l));
    }

    static LocationManager manager(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
