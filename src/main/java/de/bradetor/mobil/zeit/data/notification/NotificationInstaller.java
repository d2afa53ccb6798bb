/*
 * Registers and removes the system triggers that make notifications fire. Location-based
 * notifications become geofences through the Play services location API. Time-based ones become
 * two daily repeating alarms, one for the begin time and one for the end time. All triggers start
 * the notification service through pending intents keyed by notification id. For that reason,
 * uninstalling rebuilds the same intents and request ids that installing used. The Google API
 * client is shared by all geofence calls and is connected and disconnected through onStart and
 * onStop.
 */
package de.bradetor.mobil.zeit.data.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationInstaller {

    /**
     * Used when a notification without a project has no radius of its own, and when a project's
     * radius is 0.
     */
    public static final float DEFAULT_RADIUS = 100; // in Metern

    private Context ctx;
    private AlarmManager alarmManager;
    private GoogleApiClient apiClient;

    public NotificationInstaller(Context ctx) {
        this.ctx = ctx;
        this.alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The client is only built here. Geofence calls need it connected, which happens in
        // onStart.
        this.apiClient = new GoogleApiClient.Builder(ctx).addApi(LocationServices.API).build();
    }

    /**
     * Callbacks are added to the same client, so callers can wait for onConnected before
     * installing geofences. A null value is ignored.
     */
    public void registerCustomCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
        if(callbacks != null) {
            apiClient.registerConnectionCallbacks(callbacks);
        }
    }

    public void onStart() {
        apiClient.connect();
    }

    public void onStop() {
        apiClient.disconnect();
    }

    public void updateGeofence(Notification notification) {
        // Any notification already on screen is hidden first. The old fence is then removed before
        // the new one is added, so changed coordinates or radius replace the old fence instead of
        // adding a second one under the same request id.
        NotificationService.hideNotification(ctx, notification.getId());
        uninstallGeofence(notification);
        installGeofence(notification);
    }

    public void installGeofence(Notification notification) {
        // nur ortsbasierte Notifications in Geofences einbinden
        if (!notification.isLocationBased()) return;

        double latitude, longitude;
        float radius;
        // Without a project, the notification's stored coordinates and the default radius are
        // used. With a project, the project's address position and radius are used.
        if(notification.getProjectServerId().isEmpty()) {
            latitude = notification.getLatitude();
            longitude = notification.getLongitude();
            radius = DEFAULT_RADIUS;
        } else {
            ProjectCursor project = ProjectQuery.byServerId(notification.getProjectServerId()).execute(ctx);
            if (!project.moveToFirst()) {
                project.close();
                // If the project row cannot be found, no geofence is installed.
                return;
            }
            latitude = project.getAddressLatitude();
            longitude = project.getAddressLongitude();
            radius = project.getAddressRadius();
            project.close();
        }

        List<Geofence> geofences = new ArrayList<>(1);
        Geofence geofence = new Geofence.Builder()
                .setCircularRegion(latitude, longitude, radius == 0 ? DEFAULT_RADIUS : radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setRequestId(Long.toString(notification.getId()))
                .build();
        geofences.add(geofence);

        // Enter and exit transitions are both delivered through this one intent to the
        // notification service.
        PendingIntent geoServiceIntent = getPendingGeofenceIntent(notification);

        LocationServices.GeofencingApi.addGeofences(apiClient, geofences, geoServiceIntent);
    }

    public void uninstallGeofence(Notification notification) {
        List<String> requests = new ArrayList<>(1);
        requests.add(Long.toString(notification.getId()));
        LocationServices.GeofencingApi.removeGeofences(apiClient, requests);
    }

    public void updateTimeframe(Notification notification) {
        // Both alarms are cancelled before they are set again, so an edited time window does not
        // leave the old alarms behind.
        NotificationService.hideNotification(ctx, notification.getId());
        uninstallTimeframe(notification);
        installTimeframe(notification);
    }

    /**
     * Both alarms use today's date with seconds and milliseconds cleared; the end alarm moves one
     * day on if that time has already passed. Example: begin 08:30 and
     * end 17:00 give today 08:30:00.000 and 17:00:00.000, each repeating every INTERVAL_DAY.
     */
    public void installTimeframe(Notification notification) {
        // nur timebased Notifications einbinden
        if (!notification.isTimeBased()) return;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.set(Calendar.HOUR_OF_DAY, notification.getBegin().getHours());
        calendar.set(Calendar.MINUTE, notification.getBegin().getMinutes());
        PendingIntent serviceBeginIntent = getPendingTimeframeBeginIntent(notification);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, serviceBeginIntent);

        calendar.set(Calendar.HOUR_OF_DAY, notification.getEnd().getHours());
        calendar.set(Calendar.MINUTE, notification.getEnd().getMinutes());
        PendingIntent serviceEndIntent = getPendingTimeframeEndIntent(notification);
        long endMillis = calendar.getTimeInMillis();
        if (endMillis < System.currentTimeMillis()) endMillis += AlarmManager.INTERVAL_DAY;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, endMillis, AlarmManager.INTERVAL_DAY, serviceEndIntent);
    }

    public void uninstallTimeframe(Notification notification) {
        // Cancelling works because the helpers rebuild the same service intents for this
        // notification id that installTimeframe registered.
        alarmManager.cancel(getPendingTimeframeBeginIntent(notification));
        alarmManager.cancel(getPendingTimeframeEndIntent(notification));
    }

    private PendingIntent getPendingGeofenceIntent(Notification notification) {
        Intent geoServiceIntent = NotificationService.newGeofenceIntent(ctx, notification.getId());
        // Every pending intent uses request code 0, so different notifications and alarm kinds are
        // told apart only by the intent that NotificationService builds. FLAG_UPDATE_CURRENT
        // replaces the extras of a matching pending intent.
        return PendingIntent.getService(ctx, 0, geoServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPendingTimeframeBeginIntent(Notification notification) {
        Intent timeframeBeginServiceIntent = NotificationService.newTimeframeBeginIntent(ctx, notification.getId());
        return PendingIntent.getService(ctx, 0, timeframeBeginServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPendingTimeframeEndIntent(Notification notification) {
        Intent timeframeEndServiceIntent = NotificationService.newTimeframeEndIntent(ctx, notification.getId());
        return PendingIntent.getService(ctx, 0, timeframeEndServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
