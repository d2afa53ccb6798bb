/*
 * Describes image queries that select all four image columns from either the collection URI or one
 * row's URI, and wraps the resulting Cursor as an ImageCursor. CREATOR lets a query be rebuilt
 * from a Parcel.
 */
package de.bradetor.mobil.zeit.data.image;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.report.Report;

public class ImageQuery extends Query<ImageCursor> {

    // Column names
    public static final String IdColumn         = "_id";
    public static final String CaptionColumn    = "caption";
    public static final String DateColumn       = "date";
    public static final String ReportIdColumn   = "reportId";

    public static Query<ImageCursor> all() {
        return new ImageQuery().select(IdColumn, CaptionColumn, DateColumn, ReportIdColumn).from(ContentUri.IMAGES);
    }

    public static Query<ImageCursor> byId(long id) {
        return new ImageQuery().select(IdColumn, CaptionColumn, DateColumn, ReportIdColumn).from(ContentUri.IMAGE, id);
    }

    public static Query<ImageCursor> byReport(Report report) {
        return byReportId(report.getId());
    }

    public static Query<ImageCursor> byReportId(long reportId) {
        // Adds a filter to all(); e.g. report 7 gives "reportId = ? " with argument "7".
        return all().where(ReportIdColumn + " = ? ", Long.toString(reportId));
    }

    @Override
    protected ImageCursor wrap(Cursor c) { return new ImageCursor(c); }

    public static final Parcelable.Creator<ImageQuery> CREATOR = new Parcelable.Creator<ImageQuery>() {
        @Override
        public ImageQuery createFromParcel(Parcel parcel) {
            // Restores state into an empty query with loadFromParcel.
            ImageQuery query = new ImageQuery();
            query.loadFromParcel(parcel);
            return query;
        }

        @Override
        public ImageQuery[] newArray(int i) { return new ImageQuery[i]; }
    };

}
