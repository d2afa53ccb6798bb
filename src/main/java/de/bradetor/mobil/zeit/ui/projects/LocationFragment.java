/*
 * Runs a view-less fragment that feeds device location fixes to the rest of the app. getInstance
 * adds at most one such fragment per activity, finds it again by its tag, and passes the update
 * interval in milliseconds through its arguments. onCreate builds the Play services client,
 * onResume connects it and onPause disconnects it, so onConnected runs after each resume. On
 * connection it checks the system location setting, requests high-accuracy updates and posts each
 * non-null fix as a LocationChangedEvent on the application bus, while getLocation returns the
 * last known fix on demand. When location is off or permission is refused, a stored booking
 * preference decides between a toast and an alert.
 */
package de.bradetor.mobil.zeit.ui.projects;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.util.ConfigUtil;
import de.bradetor.mobil.zeit.util.LocationChangedEvent;

public class LocationFragment extends Fragment implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tag under which the single instance is added and later looked up.
     */
    public static final String TAG_LOCATION_FRAGMENT = "fragment_tag_location";

    private static final long ONE_SECOND = 1000;
    /**
     * In seconds; getInstance turns it into milliseconds.
     */
    private static final int DEFAULT_MIN_TIME = 25;
    private static final String MIN_TIME = "MIN_TIME";
    /**
     * Update interval in milliseconds, read from the arguments in onCreate.
     */
    private long minTime;
    private GoogleApiClient apiClient;
    private Context ctx;

    /**
     * Prepares LocationFragment for coordinating location updates to be used in current fragment/activity
     * Uses a default update interval of 25 seconds
     */
    public static LocationFragment getInstance(FragmentActivity fragmentActivity) {
        return getInstance(fragmentActivity, DEFAULT_MIN_TIME);
    }

    /**
     * prepares LocationFragment for coordinating location updates to be used in current fragment/activity
     *
     * @param minUpdateTimeSeconds the interval in seconds between location updates
     */
    public static LocationFragment getInstance(FragmentActivity fragmentActivity, int minUpdateTimeSeconds) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

        LocationFragment locationFragment =
                (LocationFragment) fragmentManager.findFragmentByTag(TAG_LOCATION_FRAGMENT);
        // An existing fragment is returned as is, so a different minUpdateTimeSeconds has no
        // effect once one is attached.
        if (locationFragment != null) {
            return locationFragment;
        }
        locationFragment = new LocationFragment();
        Bundle args = new Bundle(1);
        // For example 25 seconds gives 25 * 1000 = 25000 ms; the int is widened to long before
        // multiplying.
        long minUpdateTimeMillis = minUpdateTimeSeconds * ONE_SECOND;
        args.putLong(MIN_TIME, minUpdateTimeMillis);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        locationFragment.setArguments(args);
        // Added without a container, so the fragment has no view and only serves its lifecycle
        // callbacks.
        transaction.add(locationFragment, TAG_LOCATION_FRAGMENT);

        try {
            // If the commit throws, the new fragment is still returned but is not attached;
            // onCreate then never runs, apiClient stays null and getLocation returns null.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // do nothing
        }

        return locationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity();
        minTime = getArguments().getLong(MIN_TIME, DEFAULT_MIN_TIME);
        apiClient = new GoogleApiClient.Builder(ctx)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reconnects, which calls onConnected again and requests updates again.
        apiClient.connect();
    }

    @Override
    public void onPause() {
        apiClient.disconnect();
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            LocationChangedEvent event = new LocationChangedEvent(location);
            PDSApplication.bus.post(event);
        }
    }

    /**
     * Returns null when onCreate has not run yet, when the client is not connected, or when the
     * lookup throws IllegalStateException.
     */
    public Location getLocation() {
        if(apiClient != null) {
            try {
                return (apiClient.isConnected())
                        ? LocationServices.FusedLocationApi.getLastLocation(apiClient)
                        : null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // nothing so far
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (isLocationEnabled()) {
            // A SecurityException here means the location permission is not granted.
            try {
                requireUpdates();
            } catch (SecurityException securityException) {
                final SharedPreferences settings = ctx.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
                // If the preference holds ORTSUNABHAENGIG, only a short toast is shown; otherwise,
                // including when the preference is missing and the empty default is read, the
                // permission alert appears.
                if (settings.getString("App.LocationAccuracyForBooking", "").equals("ORTSUNABHAENGIG")) {
                    Toast.makeText(ctx, ctx.getString(R.string.location_provider_not_enabled_toast), Toast.LENGTH_SHORT).show();
                } else {
                    ConfigUtil.showLocationPermissionRevokedAlert(getActivity());
                }
            }
        } else {
            final SharedPreferences settings = ctx.getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
            if (settings.getString("App.LocationAccuracyForBooking", "").equals("ORTSUNABHAENGIG")) {
                Toast.makeText(ctx, ctx.getString(R.string.location_provider_not_enabled_toast), Toast.LENGTH_SHORT).show();
            } else {
                ConfigUtil.showProviderDisabledAlert(getActivity());
            }
        }
    }

    private void requireUpdates() {
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(minTime)
                .setFastestInterval(5 * ONE_SECOND);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
        // Posts the last known fix right away so listeners need not wait for the first interval; a
        // null fix is dropped in onLocationChanged.
        onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(apiClient));
    }

    private boolean isLocationEnabled() {
        // From KitKat on, the location mode setting is read; older versions count location as on
        // when the list of allowed providers is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !(locationProviders == null || locationProviders.isEmpty());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // do nothing
    }
}
