/*
 * Turns geofence, time-window and booking intents into system notifications and, for a booking,
 * into ending one report and starting the next. The static factories build intents whose action is
 * a prefix plus the stored notification id. onHandleIntent reads the id back from the action, maps
 * the prefix (and for geofences the transition) to an event type, loads the stored reminder and
 * passes it to handleEvent. Enter and begin events show a notification after time and location
 * checks, exit and end events cancel it, and a booking tap cancels it and tries to book at the
 * current location. The id, cast to int, keys every posted and cancelled notification for a
 * reminder.
 */
package de.bradetor.mobil.zeit.data.notification;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.Report;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.util.BookingValidator;
import de.bradetor.mobil.zeit.util.EventCategory;
import de.bradetor.mobil.zeit.util.LocationAware;

import java.util.Calendar;

/**
 * Subclasses supply only sendEvent; all intent handling, checks and notification building live
 * here.
 */
public abstract class BaseNotificationService extends IntentService {

    /**
     * Extra key for a project server id, put on the review and booking intents and read back when
     * a booking is applied.
     */
    public static final String PROJECT_ID = "projectId";

    /**
     * Channel ids, used both when posting and when registering channels in
     * createNotificationChannelsForOreoAndAbove.
     */
    private static final String GEOFENCE_ID = "GEOFENCE_ID";
    private static final String TIME_FRAME_ID = "TIME_FRAME_ID";
    private static final String BOOKING_FAILED_ID="BOOKING_FAILED_ID";
    /**
     * Extra key under which time-window intents carry TIMEFRAME_TYPE_BEGIN or TIMEFRAME_TYPE_END.
     */
    private static final String TIMEFRAME_TYPE="NOTIFICATION_ID";

    /**
     * Event codes handed to handleEvent; onHandleIntent also uses -1 for a geofence error, which
     * matches no case there, so nothing happens.
     */
    private static final int GEOFENCE_TYPE_ENTER=0;
    private static final int GEOFENCE_TYPE_EXIT=1;
    private static final int TIMEFRAME_TYPE_END=2;
    private static final int TIMEFRAME_TYPE_BEGIN=3;
    private static final int BOOKING_TYPE=5;

    public BaseNotificationService() {
        super("notifcation-service");
    }

    /**
     * The action holds exactly one underscore before the id, so onHandleIntent can split it out;
     * "TIMEFRAME:BEGIN_42" yields id 42.
     */
    public static Intent newTimeframeBeginIntent(Context context, long notificationId) {
        Intent intent=new Intent(context, NotificationService.class);
        intent.setAction("TIMEFRAME:BEGIN_"+ notificationId);
        intent.putExtra(TIMEFRAME_TYPE, TIMEFRAME_TYPE_BEGIN);
        return intent;
    }

    /**
     * Same layout as the begin intent; only the action prefix and the type extra differ.
     */
    public static Intent newTimeframeEndIntent(Context context, long notificationId) {
        Intent intent=new Intent(context, NotificationService.class);
        intent.setAction("TIMEFRAME:END_"+ notificationId);
        intent.putExtra(TIMEFRAME_TYPE, TIMEFRAME_TYPE_END);
        return intent;
    }

    /**
     * No type extra is set; enter or exit is read from the GeofencingEvent data when the intent
     * arrives.
     */
    public static Intent newGeofenceIntent(Context context, long notificationId) {
        Intent intent=new Intent(context, NotificationService.class);
        intent.setAction("GEOFENCE_"+ notificationId);
        return intent;
    }

    /**
     * Fired by the "Buchen" action; the per-id action keeps each reminder's booking PendingIntent
     * separate.
     */
    public static Intent newBookingIntent(Context context, long notificationId) {
        Intent intent=new Intent(context, NotificationService.class);
        intent.setAction("BOOKING_"+ notificationId);

        return intent;
    }

    /**
     * Cancels by the id cast to int, the same cast used when posting, so both truncate an id above
     * Integer.MAX_VALUE identically.
     */
    public static void hideNotification(Context context, long notificationId) {
        ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).cancel((int) notificationId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences settings = getSharedPreferences("App.Preferences", MODE_PRIVATE);

        // Global switch; it defaults to true, so reminders are handled until the setting is stored
        // as false.
        if(!settings.getBoolean("NotificationsActive", true)) return;

        // Intents without an action are ignored.
        if(intent.getAction()!=null) {
            // "GEOFENCE_7" splits into "GEOFENCE" and "7", so notificationId is 7.
            long notificationId=Long.parseLong(intent.getAction().split("_")[1]);
            // Stays ENTER only for a geofence intent whose transition is an enter.
            int type=GEOFENCE_TYPE_ENTER;

            Log.i("pds",intent.getAction());
            if (intent.getAction().startsWith("TIMEFRAME")) {
                // A time-window intent without the extra is treated as an end, which hides the
                // notification.
                type = intent.getIntExtra(TIMEFRAME_TYPE, TIMEFRAME_TYPE_END);
            } else if (intent.getAction().startsWith("GEOFENCE_")) {
                GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
                if (geofencingEvent.hasError()) {
                    Log.e("pdszeit", "Location Services error: " + Integer.toString(geofencingEvent.getErrorCode()));
                    type=-1;
                } else if(geofencingEvent.getGeofenceTransition()!=Geofence.GEOFENCE_TRANSITION_ENTER) {
                    type=GEOFENCE_TYPE_EXIT;
                }
            } else if(intent.getAction().startsWith("BOOKING_")) {
                type=BOOKING_TYPE;
            } else {
                Log.e("pdszeit","Unkown intent action: " + intent.getAction());
                return;
            }

            // The reminder is looked up even for a geofence error; handleEvent then ignores type
            // -1.
            NotificationCursor cursor = NotificationQuery.byId(notificationId).execute(this);
            try {
                if (cursor.moveToFirst()) {
                    // Passes a parcelable instead of the cursor, which is closed in finally while
                    // handleEvent's location callbacks capture the notification.
                    handleEvent(cursor.getParcelableInstance(), intent, type);
                } else {
                    // A vanished reminder is reported only for a booking tap; other events for it
                    // are dropped silently.
                    if(type==BOOKING_TYPE) {
                        displayBookingFailedNotifcation(notificationId,"Die Erinnerung existiert nicht mehr");
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    private void handleEvent(Notification notification, Intent intent, int type) {
        switch(type) {
            case GEOFENCE_TYPE_ENTER:
                // Time-based geofence reminders only show while the current time lies in their
                // window.
                if(notification.isTimeBased()) {
                    if(isInTime(notification)) {
                        showNotification(notification, GEOFENCE_ID);
                    }
                } else {
                    showNotification(notification, GEOFENCE_ID);
                }

                break;
            case GEOFENCE_TYPE_EXIT:
                hideNotification(notification);
                break;
            case TIMEFRAME_TYPE_END:
                hideNotification(notification);
                break;
            case TIMEFRAME_TYPE_BEGIN:
                // The window is checked again because the begin event alone does not prove the
                // current time is inside it.
                if(isInTime(notification)) {
                    if(notification.isLocationBased()) {
                        // Location-based reminders additionally need the current position inside
                        // the project or custom radius.
                        LocationAware.runWithLocation(BaseNotificationService.this,
                                location -> {
                                    if(isInRadius(notification, location)) {
                                        showNotification(notification, TIME_FRAME_ID);
                                    }
                                });
                    } else {
                        showNotification(notification, TIME_FRAME_ID);
                    }
                }
                break;
            case BOOKING_TYPE:
                // Hidden first, so the reminder disappears whatever the booking outcome.
                hideNotification(notification);
                LocationAware.runWithLocation(BaseNotificationService.this,
                        location -> {
                            BookingValidator validator = new BookingValidator(this);
                            // The project extra is null when showNotification found no project to
                            // attach.
                            NotificationHelper.applyNotification(this, notification.getId(),  intent.getStringExtra(PROJECT_ID));
                            Report report = ReportHelper.getReport(this);
                            // Without a current report nothing is booked and no failure notice is
                            // posted.
                            if(report != null) {
                                ProjectCursor projectCursor = ProjectQuery.byServerId(report.getProjectServerId()).execute(this);
                                if(projectCursor.moveToFirst()) {
                                    validator.setProject(projectCursor);
                                    // Employee selection is checked before location, so a missing
                                    // selection is reported even when out of radius.
                                    if (!validator.isAtleastOneEmployeeSelected()) {
                                        displayBookingFailedNotifcation(notification.getId(), getString(R.string.error_no_employees_selected));
                                    } else if (validator.isAllowedToBook(location)) {
                                        // The current report is closed at this location before the
                                        // new one begins.
                                        ReportHelper.endCurrentReport(this, location);
                                        sendEvent(EventCategory.REPORT_NOTIFICATION,  getString(R.string.ga_action_report_set));
                                        ReportHelper.beginNewReport(this);
                                    } else {
                                        displayBookingFailedNotifcation(notification.getId(), getString(R.string.error_not_in_radius));
                                    }
                                } else {
                                    displayBookingFailedNotifcation(notification.getId(), getString(R.string.error_project_not_found));
                                }

                                projectCursor.close();
                            }

                        });
                break;
        }
    }

    /**
     * Returns false when the linked project row no longer exists.
     */
    private boolean isInRadius(Notification notification, Location location) {
        final Location notificationLocation=new Location("");
        float tolerance;
        // A project-linked reminder uses the project's address coordinates and radius, overriding
        // the reminder's own coordinates.
        if(notification.getProjectServerId()!=null && !notification.getProjectServerId().isEmpty()) {
            ProjectCursor cursor = ProjectQuery.byServerId(notification.getProjectServerId()).execute(this);
            if(!cursor.moveToFirst()) {
                cursor.close();
                return false;
            }
            notificationLocation.setLatitude(cursor.getAddressLatitude());
            notificationLocation.setLongitude(cursor.getAddressLongitude());
            tolerance=cursor.getAddressRadius();
            cursor.close();
        } else {
            notificationLocation.setLatitude(notification.getLatitude());
            notificationLocation.setLongitude(notification.getLongitude());
            // Custom-location reminders use a fixed tolerance of 100 in whatever unit
            // BookingValidator.isInRadius expects.
            tolerance=100;
        }

        return BookingValidator.isInRadius(location,notificationLocation,tolerance, this);
    }

    /**
     * Both bounds take today's date with the stored hour and minute; with begin 08:15, end 17:00
     * and now 12:30, it returns true.
     */
    private boolean isInTime(Notification notification) {
        final Calendar now=Calendar.getInstance();
        // Captured before seconds are zeroed, so at 17:00:30 the end bound 17:00:00.000 is already
        // passed and the result is false.
        final long nowAsMs=now.getTimeInMillis();

        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        // Date.getHours and getMinutes give the local-time fields of the stored instant.
        now.set(Calendar.HOUR_OF_DAY, notification.getBegin().getHours());
        now.set(Calendar.MINUTE, notification.getBegin().getMinutes());

        final long beginAsMillis=now.getTimeInMillis();

        now.set(Calendar.HOUR_OF_DAY, notification.getEnd().getHours());
        now.set(Calendar.MINUTE, notification.getEnd().getMinutes());

        final long endAsMillis=now.getTimeInMillis();

        return beginAsMillis<=nowAsMs && nowAsMs<=endAsMillis;
    }

    /**
     * Analytics hook, called only after a successful booking.
     */
    protected abstract void sendEvent(EventCategory eventCategory, String action);

    private void showNotification(Notification notification, String channelId) {
        Intent reviewIntent=ReportOverviewActivity.newEditIntent(this, notification.getId());
        Intent bookIntent=newBookingIntent(this, notification.getId());

        // A reminder without a project borrows the current report's project, so review and booking
        // both act on it.
        if(!ProjectHelper.hasContent(notification.getProjectServerId())) {
            Report report =ReportHelper.getReport(this);
            if(report!=null && ProjectHelper.hasContent(report.getProjectServerId())) {
                reviewIntent.putExtra(PROJECT_ID, report.getProjectServerId());
                bookIntent.putExtra(PROJECT_ID, report.getProjectServerId());
            }
        }

        final PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, reviewIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // FLAG_UPDATE_CURRENT refreshes the PROJECT_ID extra on a reused PendingIntent for the
        // same booking action.
        final PendingIntent bookingIntent =
                PendingIntent.getService(this, 0, bookIntent,PendingIntent.FLAG_UPDATE_CURRENT);


        String addressText = NotificationHelper.createAddressStringOnNotificationDisplay(this,notification);

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification_logo)
                        .setContentTitle(notification.getReportTextTitle())
                        .setContentText(addressText)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(addressText))
                        .addAction(android.R.drawable.ic_menu_edit,
                                "Bearbeiten", pendingIntent)
                        .addAction(android.R.drawable.ic_menu_send,
                                "Buchen", bookingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            // Posting under the reminder id replaces any earlier notification for it and lets
            // hideNotification cancel it.
            mNotificationManager.notify((int) notification.getId(), mBuilder.build());
        }
    }

    /**
     * Uses the same id as the reminder, so the failure notice replaces it; tapping opens the
     * reminder's edit screen.
     */
    private void displayBookingFailedNotifcation(long notificationId, String message) {
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, ReportOverviewActivity.newEditIntent(this, notificationId),PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, BOOKING_FAILED_ID)
                        .setSmallIcon(R.drawable.ic_notification_logo)
                        .setContentTitle("Buchung nicht möglich")
                        .setContentText(message)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message));

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            mNotificationManager.notify((int) notificationId, mBuilder.build());
        }
    }

    private void hideNotification(Notification notification) {
        hideNotification(this,notification.getId());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannelsForOreoAndAbove(Context context) {
        NotificationManager notificationManager=context.getSystemService(NotificationManager.class);
        if(notificationManager!=null) {
            createUpdateOrRestoreChannel(context, notificationManager, BOOKING_FAILED_ID, R.string.booking_failed_notifications, R.string.booking_failed_notifications_description);
            createUpdateOrRestoreChannel(context, notificationManager, GEOFENCE_ID, R.string.geofence_notifications, R.string.geofence_notifications_description);
            createUpdateOrRestoreChannel(context, notificationManager, TIME_FRAME_ID, R.string.time_frame_notifications, R.string.time_frame_notifications_description);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createUpdateOrRestoreChannel(Context context, NotificationManager notificationManager, String channelId, @StringRes int channelName, @StringRes int channelDescription) {
        final NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        final String nameString = context.getString(channelName);
        final String descriptionString = context.getString(channelDescription);

        // A missing channel is created with default importance.
        if (channel == null) {
            final NotificationChannel newChannel = new NotificationChannel(channelId,
                    nameString,
                    NotificationManager.IMPORTANCE_DEFAULT);
            newChannel.setDescription(descriptionString);
            notificationManager.createNotificationChannel(newChannel);
        } else {
            // Only name and description are compared; other user-changed channel settings are left
            // as they are.
            boolean update = false;

            if (!channel.getName().equals(nameString)) {
                update = true;
                channel.setName(nameString);
            }

            if (!channel.getDescription().equals(descriptionString)) {
                update = true;
                channel.setDescription(descriptionString);
            }

            if (update) {
                // Registering an existing channel again updates its name and description.
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

}
