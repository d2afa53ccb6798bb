/*
 * Builds display strings for notifications and applies a stored notification to the current
 * report. For address text, a linked project always takes precedence. Next comes a location the
 * user chose, then the project of the current report. A coordinate pair can be turned into a
 * readable address through the platform Geocoder, falling back to rounded coordinates. Empty parts
 * are left out rather than producing stray separators.
 */
package de.bradetor.mobil.zeit.data.notification;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.project.ProjectCursor;
import de.bradetor.mobil.zeit.data.project.ProjectHelper;
import de.bradetor.mobil.zeit.data.project.ProjectQuery;
import de.bradetor.mobil.zeit.data.report.Report;
import de.bradetor.mobil.zeit.data.report.ReportEditor;
import de.bradetor.mobil.zeit.data.report.ReportHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class NotificationHelper {

    public static String createAddressString(Context context, Notification notification) {
        // Wenn Notification ein Projekt hat
        if(ProjectHelper.hasContent(notification.getProjectServerId())) {
            // Example: title "Halle 3", street "Hauptstr. 1" and city "Köln" give "Halle 3 in
            // Hauptstr. 1, Köln". Without the street this becomes "Halle 3 in Köln". Without the
            // city it ends in ", ".
            return (ProjectHelper.hasContent(notification.getProjectTitle()) ? notification.getProjectTitle() + " in " : "") +
                    (ProjectHelper.hasContent(notification.getProjectAddressStreet()) ? notification.getProjectAddressStreet() + ", " : "") +
                    (ProjectHelper.hasContent(notification.getProjectAddressCity()) ? notification.getProjectAddressCity() : "");
        }
        // Wenn Notification ort basiert ist
        if(notification.isLocationBased()) {
            // A location-based notification without a project shows the user's chosen address, or
            // an empty string if none was saved.
            return ProjectHelper.hasContent(notification.getCustomAddressDisplay()) ? (notification.getCustomAddressDisplay()) : "";
        }

        // Neither a project nor a location: a fixed placeholder text is returned.
        return "Kein Ort ausgewählt";
    }

    public static String createAddressStringOnNotificationDisplay(Context context, Notification notification){

        // Wenn Notification ein Projekt hat
        if(ProjectHelper.hasContent(notification.getProjectServerId())) {
            return (ProjectHelper.hasContent(notification.getProjectTitle()) ? notification.getProjectTitle() + " in " : "") +
                    (ProjectHelper.hasContent(notification.getProjectAddressStreet()) ? notification.getProjectAddressStreet() + ", " : "") +
                    (ProjectHelper.hasContent(notification.getProjectAddressCity()) ? notification.getProjectAddressCity() : "");
        }

        // Wenn Notification ort basiert ist (vom Benutzer ausgewählt)
        if(notification.isLocationBased()) {

            // For a user-chosen location, the current report's project address comes first. The
            // chosen address follows on its own line, for example "Halle 3 in Hauptstr. 1,
            // Köln\nbei Ankunft in Marktplatz 5".
            StringBuilder addressBuilder = new StringBuilder();

            // Daten vom Projekt, falls eins zugeordnet ist
            Report report = ReportHelper.getReport(context);

            if(report != null){

                // The report refers to its project only by server id, so the project row is loaded
                // here. An unknown id leaves the builder empty.
                ProjectCursor projectCursor = ProjectQuery.byServerId(report.getProjectServerId()).execute(context);
                if(projectCursor.moveToFirst()){

                    // Vollständige Adresse mit Name, Straße und Ort
                    addressBuilder.append(ProjectHelper.hasContent(createAdressString(projectCursor)) ? createAdressString(projectCursor) : "");

                }

                // The cursor is closed whether or not a row was found.
                projectCursor.close();
            }

            // Vom Benutzer gewählter Ort, falls gesetzt
            addressBuilder.append(ProjectHelper.hasContent(notification.getCustomAddressDisplay()) ? ((addressBuilder.length() > 0 ? "\n" : "") + "bei Ankunft in " + notification.getCustomAddressDisplay()) : "");

            // trim() removes leading or trailing whitespace, for example when the report's project
            // line is empty but the custom address is set.
            return addressBuilder.toString().trim();
        }

        // Wenn Notification nur Text
        StringBuilder addressBuilder = new StringBuilder();

        // Daten vom Projekt, falls eins zugeordnet ist
        Report report = ReportHelper.getReport(context);

        if(report != null){
            ProjectCursor projectCursor = ProjectQuery.byServerId(report.getProjectServerId()).execute(context);
            if(projectCursor.moveToFirst()){

                // Vollständige Adresse mit Name, Straße und Ort
                addressBuilder.append(ProjectHelper.hasContent(createAdressString(projectCursor)) ? createAdressString(projectCursor) : "");

            }
            projectCursor.close();
        }

        // A text-only notification shows just the current report's project address. If there is no
        // report or no project, the result is empty.
        return addressBuilder.toString();
    }

    public static String createAdressString(Project project) {
        // Uses the same "title in street, city" pattern as the notification branches, but reads
        // the project's own fields.
        return (ProjectHelper.hasContent(project.getTitle()) ? project.getTitle() + " in " : "") +
                (ProjectHelper.hasContent(project.getAddressStreet()) ? project.getAddressStreet() + ", " : "") +
                (ProjectHelper.hasContent(project.getAddressCity()) ? project.getAddressCity() : "");
    }

    /**
     * Copies a notification's project and report text onto the current report. The project id is
     * taken from the notification first, then from reportCurrentProjectId. If both are empty, the
     * report keeps its project. The report text id is always overwritten, even when it is empty.
     * If no notification row has this id, nothing is changed.
     */
    public static void applyNotification(Context context, long notificationId, String reportCurrentProjectId) {
        NotificationCursor cursor = NotificationQuery.byId(notificationId).execute(context);
        if (cursor.moveToFirst()) {
            ReportEditor edit = ReportHelper.getReportEditor(context);
            if(ProjectHelper.hasContent(cursor.getProjectServerId())) {
                edit.setProjectServerId(cursor.getProjectServerId());
            } else if(ProjectHelper.hasContent(reportCurrentProjectId)) {
                edit.setProjectServerId(reportCurrentProjectId);
            }
            edit.setReportTextServerId(cursor.getReportTextServerId());
            try {
                edit.commit(context);
            } catch (SQLiteConstraintException e) {

            }
        }
        cursor.close();
    }

    public static String createCustomAddressString(Context context, LatLng coordinates) {

        Geocoder geocoder = new Geocoder(context);
        try {
            // At most one result is requested. Anything other than exactly one address falls back
            // to the coordinate string.
            List<Address> addresses = geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1);
            if (addresses != null && addresses.size() == 1) {
                Address address = addresses.get(0);

                StringBuilder addressBuilder = new StringBuilder();
                if (ProjectHelper.hasContent(address.getAddressLine(0))) {
                    addressBuilder.append(address.getAddressLine(0));
                }
                if (ProjectHelper.hasContent(address.getAddressLine(1))) {
                    // The first two address lines are joined with ", ". A second line alone is
                    // used without a leading separator.
                    addressBuilder.append((addressBuilder.length() > 0 ? ", " : "") + address.getAddressLine(1));
                }

                if (!addressBuilder.toString().isEmpty()) {
                    return addressBuilder.toString();
                } else {
                    return latLngToString(coordinates);
                }

            } else {
                return latLngToString(coordinates);
            }
        } catch (IOException e) {
            // A geocoder I/O failure gives an empty string instead of coordinates.
            return "";
        }
    }

    public static String latLngToString(LatLng latLng) {
        // The double is converted exactly and then rounded half-up to six decimals. For example,
        // 48.1371079, 11.5753822 becomes "48.137108, 11.575382".
        BigDecimal latitude = new BigDecimal(latLng.latitude);
        latitude = latitude.setScale(6, RoundingMode.HALF_UP);

        BigDecimal longitude = new BigDecimal(latLng.longitude);
        longitude = longitude.setScale(6, RoundingMode.HALF_UP);
        return latitude + ", " + longitude;
    }

}
