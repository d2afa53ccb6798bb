/*
 * Builds and sends employee writes through the Android content resolver. The factory methods pick
 * the target: create() aims an INSERT at the employee collection URI, and update() aims an UPDATE
 * at one employee's item URI. The setters fill the inherited values map. Static helpers link an
 * employee to a report or gang, or unlink it, by writing to the mapping URIs, and they delete rows
 * directly. Every overload that takes an object reads only its id and forwards to the long-id
 * version.
 */
package de.bradetor.mobil.zeit.data.employee;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.BaseBulkInserter;
import de.velvorio.ms.util.microwave.rt.Editor;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.gang.Gang;
import de.bradetor.mobil.zeit.data.report.Report;

public class EmployeeEditor extends Editor {

  /**
   * Gathers the values of several insert editors for the employee collection URI, so the rows go
   * out as one batch instead of one insert per editor.
   */
  public static class BulkInserter extends BaseBulkInserter<EmployeeEditor> {

    @Override
    public void add(EmployeeEditor editor) {
      // It can read the private values map because this nested class belongs to the editor's own
      // top-level class.
      add(editor.getValues());
    }

    @Override
    protected Uri getUri() {
      return ContentUri.EMPLOYEES.getUri();
    }
  }

  public static EmployeeEditor create() {
    return new EmployeeEditor(ContentUri.EMPLOYEES.getUri(), Type.INSERT);
  }

  public static EmployeeEditor update(Employee employee) {
    return update(employee.getId());
  }

  public static EmployeeEditor update(long id) {
    return new EmployeeEditor(ContentUri.EMPLOYEE.getUri(id), Type.UPDATE);
  }

  public static void addToReport(Context context, Employee employee, Report report) {
    addToReport(context, employee.getId(), report.getId());
  }

  public static void addToReport(Context context, long employeeId, Report report) {
    addToReport(context, employeeId, report.getId());
  }

  public static void addToReport(Context context, Employee employee, long reportId) {
    addToReport(context, employee.getId(), reportId);
  }

  /**
   * Only employeeId is sent. The handler adds the report id taken from the URI before it writes
   * the mapping row, so employee 3 and report 9 become employeeId=3, reportId=9.
   */
  public static void addToReport(Context context, long employeeId, long reportId) {
    ContentValues values = new ContentValues(1);
    values.put("employeeId", employeeId);
    context.getContentResolver().insert(ContentUri.EMPLOYEES_BY_REPORT.getUri(reportId), values);
  }

  public static void deleteFromReport(Context context, Employee employee, Report report) {
    deleteFromReport(context, employee.getId(), report.getId());
  }

  public static void deleteFromReport(Context context, long employeeId, Report report) {
    deleteFromReport(context, employeeId, report.getId());
  }

  public static void deleteFromReport(Context context, Employee employee, long reportId) {
    deleteFromReport(context, employee.getId(), reportId);
  }

  public static void deleteFromReport(Context context, long employeeId, long reportId) {
    // Removes only this employee's link to this report and leaves the employee row in place. The
    // handler also limits the delete to the report id in the URI.
    context.getContentResolver().delete(ContentUri.EMPLOYEES_BY_REPORT.getUri(reportId),
        "employeeId = ?",
        new String[] { Long.toString(employeeId) });
  }

  public static void addToGang(Context context, Employee employee, Gang gang) {
    addToGang(context, employee.getId(), gang.getId());
  }

  public static void addToGang(Context context, long employeeId, Gang gang) {
    addToGang(context, employeeId, gang.getId());
  }

  public static void addToGang(Context context, Employee employee, long gangId) {
    addToGang(context, employee.getId(), gangId);
  }

  /**
   * Same pattern as the report link, except that the handler fills gangId from the URI.
   */
  public static void addToGang(Context context, long employeeId, long gangId) {
    ContentValues values = new ContentValues(1);
    values.put("employeeId", employeeId);
    context.getContentResolver().insert(ContentUri.EMPLOYEES_BY_GANG.getUri(gangId), values);
  }

  public static void deleteFromGang(Context context, Employee employee, Gang gang) {
    deleteFromGang(context, employee.getId(), gang.getId());
  }

  public static void deleteFromGang(Context context, long employeeId, Gang gang) {
    deleteFromGang(context, employeeId, gang.getId());
  }

  public static void deleteFromGang(Context context, Employee employee, long gangId) {
    deleteFromGang(context, employee.getId(), gangId);
  }

  public static void deleteFromGang(Context context, long employeeId, long gangId) {
    context.getContentResolver().delete(ContentUri.EMPLOYEES_BY_GANG.getUri(gangId),
        "employeeId = ?",
        new String[] { Long.toString(employeeId) });
  }

  public static int delete(Context context, Employee employee) {
    return delete(context, employee.getId());
  }

  public static int delete(Context context, long id) {
    // A null selection is enough because the item URI already names the row. Returns the row count
    // the handler reports.
    return context.getContentResolver().delete(ContentUri.EMPLOYEE.getUri(id), null, null);
  }

  public static int deleteAll(Context context) {
    // Passing no selection removes every employee row.
    return context.getContentResolver().delete(ContentUri.EMPLOYEES.getUri(), null, null);
  }

  public static int deleteByServerId(Context context, String serverId) {
    // The server id goes in as a bound argument, so its text is never parsed as SQL.
    return context.getContentResolver().delete(ContentUri.EMPLOYEES.getUri(),
        EmployeeQuery.ServerIdColumn + " = ?", new String[] { serverId });
  }

  /**
   * Private, so editors come only from create() or update(), which set the URI and the write type
   * together.
   */
  private EmployeeEditor(Uri uri, Type type) {
    super(uri, type);
  }

  public EmployeeEditor setServerId(String serverId) {
    values.put(EmployeeQuery.ServerIdColumn, serverId);
    return this;
  }

  public EmployeeEditor setPersonnelNumber(String personnelNumber) {
    values.put(EmployeeQuery.PersonnelNumberColumn, personnelNumber);
    return this;
  }

  public EmployeeEditor setFirstname(String firstname) {
    values.put(EmployeeQuery.FirstnameColumn, firstname);
    return this;
  }

  public EmployeeEditor setLastname(String lastname) {
    values.put(EmployeeQuery.LastnameColumn, lastname);
    return this;
  }

  private ContentValues getValues() {
    return values;
  }
}
