/*
 * Builds insert, update and delete operations for stored notifications through the content
 * resolver. create targets the notifications collection URI and update targets one row's URI; the
 * setters fill the inherited ContentValues that the base Editor submits. The static delete helpers
 * return the number of rows removed, and BulkInserter batches the values of several editors into
 * one insert on the collection URI.
 */
package de.bradetor.mobil.zeit.data.notification;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.BaseBulkInserter;
import de.velvorio.ms.util.microwave.rt.Editor;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.reporttext.ReportText;

import java.util.Date;

public class NotificationEditor extends Editor {

    public static NotificationEditor create() {
        // Insert editors use the collection URI, while update editors use the per-id URI.
        return new NotificationEditor(ContentUri.NOTIFICATIONS.getUri(), Type.INSERT);
    }

    public static NotificationEditor update(Notification notification) {
        return update(notification.getId());
    }

    public static NotificationEditor update(long notificationId) {
        return new NotificationEditor(ContentUri.NOTIFICATION.getUri(notificationId),Type.UPDATE);
    }

    public static int delete(Context context, Notification notification) {
        return delete(context, notification.getId());
    }

    public static int delete(Context context, long notificationId) {
        // Returns the count reported by the content resolver, so 0 means no row had that id.
        return context.getContentResolver().delete(ContentUri.NOTIFICATION.getUri(notificationId), null, null);
    }

    public static int deleteAll(Context context) {
        return context.getContentResolver().delete(ContentUri.NOTIFICATIONS.getUri(), null,null);
    }

    public static int deleteByReportText(Context context, ReportText reportText) {
        return deleteByReportTextServerId(context, reportText.getServerId());
    }

    public static int deleteByReportTextServerId(Context context, String reportTextServerId) {
        // The server id is passed as a selection argument rather than placed into the WHERE text.
        return context.getContentResolver().delete(ContentUri.NOTIFICATIONS.getUri(),
                "reportTextServerId = ?", new String[]{reportTextServerId});
    }

    public static int deleteByProject(Context context, Project project) {
        return deleteByProjectServerId(context, project.getServerId());
    }

    public static int deleteByProjectServerId(Context context, String projectServerId) {
        return context.getContentResolver().delete(ContentUri.NOTIFICATIONS.getUri(),
                "projectServerId = ?", new String[]{projectServerId});
    }

    private NotificationEditor(Uri uri, Type type) {
        super(uri, type);
    }

    /**
     * Private accessor so the nested BulkInserter can reach the inherited values.
     */
    private ContentValues getValues() {
        return values;
    }

    public NotificationEditor setReportTextServerId(String reportTextServerId) {
        values.put("reportTextServerId",reportTextServerId);
        return this;
    }

    public NotificationEditor setLocationBased(boolean locationBased) {
        // Stored as a Boolean in ContentValues, unlike the direct writer, which binds 1 or 0.
        values.put("locationBased", locationBased);
        return this;
    }

    public NotificationEditor setProjectServerId(String projectServerId) {
        values.put("projectServerId", projectServerId);
        return this;
    }

    public NotificationEditor setLatitude(double latitude) {
        values.put("latitude", latitude);
        return this;
    }

    public NotificationEditor setLongitude(double longitude) {
        values.put("longitude", longitude);
        return this;
    }

    public NotificationEditor setCustomAddressDisplay(String customAddressDisplay) {
        values.put("customAddressDisplay", customAddressDisplay);
        return this;
    }

    public NotificationEditor setTimeBased(boolean timeBased) {
        values.put("timeBased", timeBased);
        return this;
    }

    public NotificationEditor setBegin(Date begin) {
        // Dates are stored as milliseconds since the epoch, matching what NotificationCursor reads
        // back.
        values.put("begin", begin.getTime());
        return this;
    }

    public NotificationEditor setEnd(Date end) {
        values.put("end", end.getTime());
        return this;
    }

    /**
     * Collects the values of several insert editors and sends them to the notifications collection
     * URI.
     */
    public static class BulkInserter extends BaseBulkInserter<NotificationEditor> {

        @Override
        protected Uri getUri() {
            return ContentUri.NOTIFICATIONS.getUri();
        }

        @Override
        public void add(NotificationEditor editor) {
            // Only the editor's values are kept; its own URI and type are not used here.
            add(editor.getValues());
        }


    }

}
