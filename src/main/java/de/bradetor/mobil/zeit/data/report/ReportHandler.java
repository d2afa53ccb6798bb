/*
 * Serves the report content URIs by switching on the matched URI id: the REPORTS collection, a
 * single REPORT, and REPORTS_BY_EMPLOYEE for one employee's links. Writes go to the reports table
 * or to employees_reports_mapping, reads of an employee's reports go to reports_by_employee, and
 * any other id falls through to the base handler. Changes notify REPORTS, plus EMPLOYEES when a
 * link changes, and cursors returned here are registered on REPORTS.
 */
package de.bradetor.mobil.zeit.data.report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.URIHandler;
import de.bradetor.mobil.zeit.data.ContentUri;

public class ReportHandler extends URIHandler<ContentUri> {

    @Override
    public Uri insert(ContentValues values) {
        final SQLiteDatabase db = getWritableDatabase();
        switch (contentUri.ID) {

            case REPORTS: {
                // db.insert returns -1 when the row cannot be inserted; that value then goes into
                // the returned REPORT URI, and the notification is sent in either case.
                final long id = db.insert("reports", null, values);
                notify(ContentUri.REPORTS);
                return ContentUri.REPORT.getUri(id);
            }

            case REPORTS_BY_EMPLOYEE: {
                // employeeId from the URI is written into the caller's ContentValues, so the
                // object passed in is changed by this call.
                values.put("employeeId", getIdFromUri());
                // CONFLICT_IGNORE skips a row the table's constraints reject instead of raising,
                // and this case returns null whether or not a row was added.
                db.insertWithOnConflict("employees_reports_mapping", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notify(ContentUri.REPORTS);
                notify(ContentUri.EMPLOYEES);
                return null;
            }

            default:
                return super.insert(values);
        }
    }

    @Override
    public int bulkInsert(ContentValues[] values) {
        int rowsAffected =0;
        final SQLiteDatabase db = getWritableDatabase();
        switch (contentUri.ID) {

            case REPORTS: {
                try {
                    // All inserts commit together. If one fails, endTransaction without
                    // setTransactionSuccessful rolls all of them back.
                    db.beginTransaction();
                    for (ContentValues val : values) {
                        if (db.insert("reports", null, val) == -1) {
                            // Example: with three values where the second insert fails, the first
                            // row is rolled back, no notification is sent and the caller gets 0,
                            // not 1.
                            return 0;
                        }
                        rowsAffected++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (rowsAffected > 0) {
                    notify(ContentUri.REPORTS);
                }
                return rowsAffected;
            }

            default:
                return super.bulkInsert(values);
        }
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = getReadableDatabase();
        switch (contentUri.ID) {

            case REPORTS:
                return withNotifyURI(
                        db.query("reports", projection, selection, selectionArgs, null,
                                null, sortOrder),
                        ContentUri.REPORTS
                );

            case REPORTS_BY_EMPLOYEE:
                // The id from the URI becomes an employeeId condition that extendSelection merges
                // with the caller's selection.
                final String selectionByEmployee = "employeeId = " + getIdFromUri();
                // Registered on REPORTS, which link inserts and deletes also notify, so this
                // cursor refreshes when an employee's links change.
                return withNotifyURI(
                        db.query("reports_by_employee", projection, extendSelection(selection, selectionByEmployee),
                                selectionArgs, null, null, sortOrder),
                        ContentUri.REPORTS
                );

            case REPORT:
                // Only the projection is passed on; the caller's selection, arguments and sort
                // order are ignored for a single-row query.
                return withNotifyURI(queryById("reports", "_id", projection), ContentUri.REPORTS);

            default:
                return super.query(projection, selection, selectionArgs, sortOrder);
        }
    }

    @Override
    public int update(String selection, String[] selectionArgs, ContentValues values) {
        final SQLiteDatabase db = getWritableDatabase();
        switch (contentUri.ID) {

            case REPORTS: {
                final int rowsAffected = db.update("reports", values, selection, selectionArgs);
                // Observers are notified only when a row changed, so an update that matches
                // nothing triggers no reloads.
                if (rowsAffected > 0) {
                    notify(ContentUri.REPORTS);
                }
                return rowsAffected;
            }

            case REPORT:
                return updateById("reports", "_id", values, ContentUri.REPORTS);

            default:
                return super.update(selection, selectionArgs, values);
        }
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        final SQLiteDatabase db = getWritableDatabase();
        switch (contentUri.ID) {

            case REPORTS: {
                final int rowsAffected = db.delete("reports", selection, selectionArgs);
                if (rowsAffected > 0) {
                    notify(ContentUri.REPORTS);
                }
                return rowsAffected;
            }

            case REPORTS_BY_EMPLOYEE: {
                final String selectionByEmployee = "employeeId = " + getIdFromUri();
                // Only this employee's link rows that also match the caller's selection are
                // removed; the reports table is not touched.
                final int rowsAffected = db.delete("employees_reports_mapping", extendSelection(selection, selectionByEmployee),
                        selectionArgs);
                if (rowsAffected > 0) {
                    notify(ContentUri.REPORTS);
                    notify(ContentUri.EMPLOYEES);
                }
                return rowsAffected;
            }

            case REPORT:
                return deleteById("reports", "_id", ContentUri.REPORTS);

            default:
                return super.delete(selection, selectionArgs);
        }
    }
}
