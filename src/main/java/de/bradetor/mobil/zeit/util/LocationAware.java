/*
 * Gets the last known location once through Google Play services and hands it to a callback. If
 * device location is switched off or the connection fails, the callback receives null. A new
 * client is built on each call and disconnected after the location has been delivered.
 */
package de.bradetor.mobil.zeit.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationAware {
    public interface LocationAwareRunner {
        void run(Location loc);
    }

    /*
     *  The LocationAwareRunner is executed no matter if location is available or not. You must not
     *  expect the parameter of LocationAwareRunner.run() to be != null
     */
    public static void runWithLocation(final Context context, final LocationAwareRunner runnable) {
        if (isLocationEnabled(context)) {
            // The runner is called later from the client's callbacks, so it may not have run yet
            // when this method returns.
            startLocationClient(context, runnable);
        } else {
            runnable.run(null);
        }
    }

    private static void startLocationClient(final Context context, final LocationAwareRunner runnable) {
        GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(connectionResult -> runnable.run(null)
                ).addApi(LocationServices.API).build();
        client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // getLastLocation can return null when no fix is cached, and the runner receives
                // that null.
                @SuppressLint("MissingPermission") Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
                runnable.run(lastLocation);
                client.disconnect();
            }

            @Override
            public void onConnectionSuspended(int i) {
            }
        });
        client.connect();
    }

    private static boolean isLocationEnabled(Context c) {
        // API 19 added LOCATION_MODE. Older versions read the comma-separated list of allowed
        // providers, where an empty list means location is off.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = Settings.Secure.getInt(c.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            //noinspection deprecation
            String providers = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(providers);
        }
    }
}
