/*
 * Builds content-provider writes for images. Static factories choose an insert against the
 * collection URI or an update against one row's URI, and the setters fill the inherited values
 * map. The static delete helpers call the ContentResolver directly and return the deleted row
 * count. BulkInserter gathers the values of many editors for one batch insert.
 */
package de.bradetor.mobil.zeit.data.image;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.BaseBulkInserter;
import de.velvorio.ms.util.microwave.rt.Editor;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.report.Report;

import java.util.Date;

public class ImageEditor extends Editor {

    /**
     * Private, but reachable from the nested BulkInserter, which needs the raw values.
     */
    private ContentValues getValues() {return this.values; }

    public static ImageEditor create() { return new ImageEditor(ContentUri.IMAGES.getUri(), Type.INSERT); }

    public static ImageEditor update(Image image) { return update(image.getId()); }
    public static ImageEditor update(long id) { return new ImageEditor(ContentUri.IMAGE.getUri(id), Type.UPDATE); }

    public static int delete(Context ctx, Image image) { return delete(ctx, image.getId()); }
    public static int delete(Context ctx, long id) {
        return ctx.getContentResolver().delete(ContentUri.IMAGE.getUri(id), null, null);
    }
    public static int deleteAll(Context ctx) {
        return ctx.getContentResolver().delete(ContentUri.IMAGES.getUri(), null, null);
    }

    public static int deleteByReport(Context ctx, Report report) {
        return deleteByReportId(ctx, report.getId());
    }

    /**
     * Deletes every image of one report; e.g. report 42 sends selection "reportId = ?" with
     * argument "42" to the collection URI.
     */
    public static int deleteByReportId(Context ctx, long reportId) {
        return ctx.getContentResolver().delete(
                ContentUri.IMAGES.getUri(),
                ImageQuery.ReportIdColumn + " = ?",
                new String[] { Long.toString(reportId) });
    }

    private ImageEditor(Uri u, Type type) { super(u, type); }

    public ImageEditor setCaption(String caption) {
        this.values.put(ImageQuery.CaptionColumn, caption);
        return this;
    }

    public ImageEditor setDate(Date date) {
        // Stored as epoch milliseconds, matching how ImageCursor reads it back.
        this.values.put(ImageQuery.DateColumn, date.getTime());
        return this;
    }

    public ImageEditor setReportId(long reportId) {
        this.values.put(ImageQuery.ReportIdColumn, reportId);
        return this;
    }

    public static class BulkInserter extends BaseBulkInserter<ImageEditor> {
        /**
         * Each added editor contributes only its values; its own URI and type are ignored in
         * favour of getUri.
         */
        @Override public void add(ImageEditor item) { super.add(item.getValues()); }
        @Override protected Uri getUri() { return ContentUri.IMAGES.getUri(); }
    }

}
