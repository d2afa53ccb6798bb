/*
 * Builds typed queries for employees that yield EmployeeCursor results. The cursor, editor and
 * handler all use the column name constants defined here. Each factory starts from the same
 * five-column projection, then picks the content URI or adds a where clause, and wrap turns the
 * raw result cursor into an EmployeeCursor.
 */
package de.bradetor.mobil.zeit.data.employee;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.gang.Gang;
import de.bradetor.mobil.zeit.data.report.Report;

public class EmployeeQuery extends Query<EmployeeCursor> {

  public static final String IdColumn = "_id";
  public static final String ServerIdColumn = "serverId";
  public static final String PersonnelNumberColumn = "personnelNumber";
  public static final String FirstnameColumn = "firstname";
  public static final String LastnameColumn = "lastname";

  /**
   * Rebuilds a query sent through a Parcel by creating an empty query and loading its saved state
   * into it.
   */
  public static final Parcelable.Creator<EmployeeQuery> CREATOR = new Parcelable.Creator<EmployeeQuery>() {
    @Override
    public EmployeeQuery createFromParcel(Parcel in) {
      EmployeeQuery query = new EmployeeQuery();
      query.loadFromParcel(in);
      return query;
    }

    @Override
    public EmployeeQuery[] newArray(int size) {
      return new EmployeeQuery[size];
    }
  };

  public static Query<EmployeeCursor> all() {
    return new EmployeeQuery().select(IdColumn, ServerIdColumn, PersonnelNumberColumn,
        FirstnameColumn, LastnameColumn).from(ContentUri.EMPLOYEES);
  }

  public static Query<EmployeeCursor> byId(long id) {
    return new EmployeeQuery().select(IdColumn, ServerIdColumn, PersonnelNumberColumn,
        FirstnameColumn, LastnameColumn).from(ContentUri.EMPLOYEE, id);
  }

  public static Query<EmployeeCursor> byReport(Report report) {
    return byReportId(report.getId());
  }

  public static Query<EmployeeCursor> byReportId(long reportId) {
    // Keeps the projection from all() and calls from again with the by-report URI, where the
    // handler filters on the report id.
    return all().from(ContentUri.EMPLOYEES_BY_REPORT, reportId);
  }

  public static Query<EmployeeCursor> byGang(Gang gang) {
    return byGangId(gang.getId());
  }

  public static Query<EmployeeCursor> byGangId(long gangId) {
    return all().from(ContentUri.EMPLOYEES_BY_GANG, gangId);
  }

  public static Query<EmployeeCursor> byServerId(String serverId) {
    // The server id is passed as the placeholder's argument rather than written into the clause
    // text.
    return all().where(ServerIdColumn + " = ? ", serverId);
  }

  @Override
  protected EmployeeCursor wrap(Cursor cursor) {
    // Wrapping here gives callers the typed getters and cached column lookups of EmployeeCursor.
    return new EmployeeCursor(cursor);
  }
}
