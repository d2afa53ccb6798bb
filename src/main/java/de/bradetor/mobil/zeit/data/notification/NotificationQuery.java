/*
 * Builds the queries that read notifications through the content provider, with a
 * NotificationCursor over the result. Each factory selects the same 16 columns, so every resulting
 * cursor has the full notification row. Filtered variants start from all() and add a parameterised
 * where clause. The column constants are the names used in the selects and filters. Queries can be
 * sent in a Parcel, and CREATOR rebuilds them through loadFromParcel.
 */
package de.bradetor.mobil.zeit.data.notification;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.data.reporttext.ReportText;

public class NotificationQuery extends Query<NotificationCursor> {

    public static final Parcelable.Creator<NotificationQuery> CREATOR = new Parcelable.Creator<NotificationQuery>() {

        @Override
        public NotificationQuery createFromParcel(Parcel source) {
            // An empty query is created first, and the base class then restores its select, source
            // and filter from the parcel.
            NotificationQuery instance = new NotificationQuery();
            instance.loadFromParcel(source);
            return instance;
        }

        @Override
        public NotificationQuery[] newArray(int size) {
            return new NotificationQuery[size];
        }

    };

    public static Query<NotificationCursor> all() {
        return new NotificationQuery()
                .select(
                        IdColumn,
                        ReportTextServerIdColumn, ReportTextTitleColumn, ReportTextTypeColumn,
                        LocationBasedColumn,
                        ProjectServerIdColumn, ProjectTitleColumn, ProjectAddressNameColumn, ProjectAddressStreetColumn, ProjectAddressCityColumn,
                        LatitudeColumn, LongitudeColumn, CustomAddressDisplayColumn,
                        TimeBasedColumn, BeginColumn, EndColumn
                ).from(ContentUri.NOTIFICATIONS);
    }

    public static Query<NotificationCursor> byId(long id) {
        return new NotificationQuery()
                .select(
                        IdColumn,
                        ReportTextServerIdColumn, ReportTextTitleColumn, ReportTextTypeColumn,
                        LocationBasedColumn,
                        ProjectServerIdColumn, ProjectTitleColumn, ProjectAddressNameColumn, ProjectAddressStreetColumn, ProjectAddressCityColumn,
                        LatitudeColumn, LongitudeColumn, CustomAddressDisplayColumn,
                        TimeBasedColumn, BeginColumn, EndColumn
                ).from(ContentUri.NOTIFICATION, id);
    }

    public static Query<NotificationCursor> byReportText(ReportText reportText) {
        return byReportTextServerId(reportText.getServerId());
    }

    public static Query<NotificationCursor> byReportTextServerId(String reportTextServerId) {
        // The value is bound to the ? placeholder, not spliced into the SQL.
        return all().where(ReportTextServerIdColumn + " = ? ", reportTextServerId);
    }

    public static Query<NotificationCursor> byProject(Project project) {
        return byProjectServerId(project.getServerId());
    }

    public static Query<NotificationCursor> byProjectServerId(String projectServerId) {
        return all().where(ProjectServerIdColumn + " = ? ", projectServerId);
    }

    @Override
    protected NotificationCursor wrap(Cursor cursor) {
        return new NotificationCursor(cursor);
    }

    public static final String IdColumn = "_id";

    public static final String ReportTextServerIdColumn = "reportTextServerId";
    public static final String ReportTextTitleColumn = "reportTextTitle";
    public static final String ReportTextTypeColumn = "reportTextType";

    public static final String LocationBasedColumn = "locationBased";

    public static final String ProjectServerIdColumn = "projectServerId";
    public static final String ProjectTitleColumn = "projectTitle";
    public static final String ProjectAddressNameColumn = "projectAddressName";
    public static final String ProjectAddressStreetColumn = "projectAddressStreet";
    public static final String ProjectAddressCityColumn = "projectAddressCity";

    public static final String LatitudeColumn = "latitude";
    public static final String LongitudeColumn = "longitude";
    public static final String CustomAddressDisplayColumn = "customAddressDisplay";

    public static final String TimeBasedColumn = "timeBased";

    public static final String BeginColumn = "begin";
    public static final String EndColumn = "end";

}
