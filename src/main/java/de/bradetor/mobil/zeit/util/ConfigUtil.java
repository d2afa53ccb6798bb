/*
 * Checks a Configuration for tablet size and offers static helpers that show blocking dialogs
 * sending the user to location settings or to the app's detail page. A helper also turns on a
 * map's my-location layer. The negative button of both dialogs finishes the calling activity, so
 * they suit screens that cannot work without location.
 */
package de.bradetor.mobil.zeit.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;

import de.bradetor.mobil.zeit.R;

public class ConfigUtil {
    private final Configuration config;

    public ConfigUtil(Configuration config){
        this.config = config;
    }

    public boolean isTablet(){
        // smallestScreenWidthDp is in density-independent pixels. A phone at 360 returns false,
        // and a 7-inch tablet at 600 returns true.
        return config.smallestScreenWidthDp >= 600;
    }

    public static void showProviderDisabledAlert(final Activity activity) {
        AlertDialog.Builder  builder = new AlertDialog.Builder(activity);
        // Because the dialog is not cancelable, back presses and outside taps do not close it, and
        // the user has to pick one of the two buttons.
        builder.setMessage(activity.getString(R.string.location_provider_not_enabled_dialog))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.to_settings),
                        (dialog, arg1) -> {
                            dialog.dismiss();
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                       });
        builder.setNegativeButton(activity.getString(R.string.cancel), (dialog, arg1) -> {
            dialog.dismiss();
            // Declining closes the activity that showed the dialog instead of leaving it running
            // without location.
            activity.finish();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void showLocationPermissionRevokedAlert(final Activity activity) {
        AlertDialog.Builder  builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.location_permission_revoked_dialog))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.to_settings),
                        (dialog, arg1) -> {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package:" URI selects this app's own details page in system
                            // settings, where the permission can be granted again.
                            Uri uri = Uri.parse("package:" + activity.getApplication().getPackageName());
                            intent.setData(uri);
                            activity.startActivity(intent);
                       });
        builder.setNegativeButton(activity.getString(R.string.cancel), (dialog, arg1) -> {
            dialog.dismiss();
            activity.finish();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Turns on the map's my-location layer. Without a location permission the Maps API throws
     * SecurityException, and the map is shown without the own position.
     */
    public static void enableMyLocation(GoogleMap map) {
        try {
            map.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // no location permission
        }
    }
}
