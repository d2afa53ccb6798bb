/*
 * Serves employee URIs inside the content provider. Each method switches on the matched URI id,
 * runs SQL against the employees table, the two mapping tables or the employees_by_report and
 * employees_by_gang sources, and passes any other URI to the base handler. Every query registers
 * its cursor for EMPLOYEES notifications. Writes to employees or to their links therefore notify
 * EMPLOYEES, and link changes also notify REPORTS or GANGS.
 */
package de.bradetor.mobil.zeit.data.employee;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.URIHandler;
import de.bradetor.mobil.zeit.data.ContentUri;

public class EmployeeHandler extends URIHandler<ContentUri> {

  @Override
  public Uri insert(ContentValues values) {
    SQLiteDatabase db = getWritableDatabase();

    switch (contentUri.ID) {

      case EMPLOYEES: {
        long rowId = db.insert("employees", null, values);

        notify(ContentUri.EMPLOYEES);

        // Callers get the new row's item URI, so row id 12 gives the EMPLOYEE URI for 12.
        return ContentUri.EMPLOYEE.getUri(rowId);
      }

      case EMPLOYEES_BY_REPORT: {
        // The report id comes from the URI path, so callers send only employeeId. This put changes
        // the caller's own ContentValues.
        values.put("reportId", getIdFromUri());

        // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped instead of raising
        // an error.
        db.insertWithOnConflict("employees_reports_mapping", null, values,
            SQLiteDatabase.CONFLICT_IGNORE);

        notify(ContentUri.EMPLOYEES);
        notify(ContentUri.REPORTS);
        break;
      }

      case EMPLOYEES_BY_GANG: {
        values.put("gangId", getIdFromUri());

        db.insertWithOnConflict("employees_gangs_mapping", null, values,
            SQLiteDatabase.CONFLICT_IGNORE);

        notify(ContentUri.EMPLOYEES);
        notify(ContentUri.GANGS);
        break;
      }

      default:
        return super.insert(values);
    }

    // Link inserts end up here and return null instead of a row URI.
    return null;
  }

  @Override
  public int bulkInsert(ContentValues[] rows) {
    SQLiteDatabase db = getWritableDatabase();

    switch (contentUri.ID) {

      case EMPLOYEES: {
        int insertCount = 0;

        try {
          // The whole batch runs in one transaction. insertOrThrow throws on the first row that
          // fails, which skips setTransactionSuccessful, and endTransaction then rolls back every
          // earlier row before the exception leaves this method.
          db.beginTransaction();

          for (ContentValues row : rows) {
            db.insertOrThrow("employees", null, row);
            insertCount++;
          }

          db.setTransactionSuccessful();
        }
        finally {
          db.endTransaction();
        }

        if (insertCount > 0) {
          notify(ContentUri.EMPLOYEES);
        }

        return insertCount;
      }

      default:
        return super.bulkInsert(rows);
    }
  }

  @Override
  public Cursor query(String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor;

    switch (contentUri.ID) {

      case EMPLOYEES: {
        cursor = db.query("employees", projection, selection, selectionArgs, null,
            null, sortOrder);

        return withNotifyURI(cursor, ContentUri.EMPLOYEES);
      }

      case EMPLOYEES_BY_REPORT: {
        // The id is a long, so the concatenation adds only digits. extendSelection combines this
        // clause with the caller's selection.
        selection = extendSelection(selection, "reportId = " + getIdFromUri());

        cursor = db.query("employees_by_report", projection, selection, selectionArgs,
            null, null, sortOrder);

        // The cursor is registered for EMPLOYEES, not REPORTS, so the link notifications sent from
        // insert and delete reach it.
        return withNotifyURI(cursor, ContentUri.EMPLOYEES);
      }

      case EMPLOYEES_BY_GANG: {
        selection = extendSelection(selection, "gangId = " + getIdFromUri());

        cursor = db.query("employees_by_gang", projection, selection, selectionArgs,
            null, null, sortOrder);

        return withNotifyURI(cursor, ContentUri.EMPLOYEES);
      }

      case EMPLOYEE: {
        // Selection, arguments and sort order are ignored here, because the row is chosen by the
        // id in the URI.
        cursor = queryById("employees", EmployeeQuery.IdColumn, projection);
        return withNotifyURI(cursor, ContentUri.EMPLOYEES);
      }

      default:
        return super.query(projection, selection, selectionArgs, sortOrder);
    }
  }

  @Override
  public int update(String selection, String[] selectionArgs, ContentValues values) {
    SQLiteDatabase db = getWritableDatabase();

    switch (contentUri.ID) {

      case EMPLOYEES: {
        int rowCount = db.update("employees", values, selection, selectionArgs);

        // Skipping notify when no rows changed keeps observers from waking for nothing.
        if (rowCount > 0) {
          notify(ContentUri.EMPLOYEES);
        }
        return rowCount;
      }

      case EMPLOYEE:
        return updateById("employees", EmployeeQuery.IdColumn, values,
            ContentUri.EMPLOYEES);

      default:
        return super.update(selection, selectionArgs, values);
    }
  }

  @Override
  public int delete(String selection, String[] selectionArgs) {
    SQLiteDatabase db = getWritableDatabase();

    switch (contentUri.ID) {

      case EMPLOYEES: {
        int rowCount = db.delete("employees", selection, selectionArgs);

        if (rowCount > 0) {
          notify(ContentUri.EMPLOYEES);
        }
        return rowCount;
      }

      case EMPLOYEES_BY_REPORT: {
        // Limits the delete to the report from the URI, so a caller's employeeId filter cannot
        // touch links that belong to other reports.
        selection = extendSelection(selection, "reportId = " + getIdFromUri());

        int rowCount = db.delete("employees_reports_mapping", selection, selectionArgs);

        if (rowCount > 0) {
          notify(ContentUri.EMPLOYEES);
          notify(ContentUri.REPORTS);
        }
        return rowCount;
      }

      case EMPLOYEES_BY_GANG: {
        selection = extendSelection(selection, "gangId = " + getIdFromUri());

        int rowCount = db.delete("employees_gangs_mapping", selection, selectionArgs);

        if (rowCount > 0) {
          notify(ContentUri.EMPLOYEES);
          notify(ContentUri.GANGS);
        }
        return rowCount;
      }

      case EMPLOYEE:
        return deleteById("employees", EmployeeQuery.IdColumn, ContentUri.EMPLOYEES);

      default:
        return super.delete(selection, selectionArgs);
    }
  }
}
