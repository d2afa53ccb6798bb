/*
 * Builds insert or update edits for gangs and offers static shortcuts through the ContentResolver
 * for linking and unlinking a gang and an employee and for deleting gangs. Every call targets a
 * ContentUri, so GangHandler does the database work and sends the change notifications. Overloads
 * that take a Gang or an Employee only unwrap the id and delegate to the version taking two longs.
 */
package de.bradetor.mobil.zeit.data.gang;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.BaseBulkInserter;
import de.velvorio.ms.util.microwave.rt.Editor;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.employee.Employee;

public class GangEditor extends Editor {


    public static GangEditor create() {
        // Insert editors target the collection URI; update editors target the single-gang URI for
        // that id.
        return new GangEditor(ContentUri.GANGS.getUri(), Type.INSERT);
    }

    public static GangEditor update(Gang object) {
        return update(object.getId());
    }

    public static GangEditor update(long id) {
        return new GangEditor(ContentUri.GANG.getUri(id), Type.UPDATE);
    }

    public static void addToEmployee(Context context, Gang gang, Employee employee) {
        addToEmployee(context, gang.getId(), employee.getId());
    }

    public static void addToEmployee(Context context, long gangId, Employee employee) {
        addToEmployee(context, gangId, employee.getId());
    }

    public static void addToEmployee(Context context, Gang gang, long employeeId) {
        addToEmployee(context, gang.getId(), employeeId);
    }

    public static void addToEmployee(Context context, long gangId, long employeeId) {
        // Only gangId is put here; GangHandler adds employeeId from the URI before it writes the
        // mapping row.
        ContentValues values = new ContentValues(1);
        values.put("gangId", gangId);
        context.getContentResolver().insert(ContentUri.GANGS_BY_EMPLOYEE.getUri(employeeId), values);
    }

    public static void deleteFromEmployee(Context context, Gang gang, Employee employee) {
        deleteFromEmployee(context, gang.getId(), employee.getId());
    }

    public static void deleteFromEmployee(Context context, long gangId, Employee employee) {
        deleteFromEmployee(context, gangId, employee.getId());
    }

    public static void deleteFromEmployee(Context context, Gang gang, long employeeId) {
        deleteFromEmployee(context, gang.getId(), employeeId);
    }

    public static void deleteFromEmployee(Context context, long gangId, long employeeId) {
        // GangHandler combines this gangId selection with the employee id from the URI, so only
        // that one mapping row is removed and the gang itself stays.
        context.getContentResolver().delete(ContentUri.GANGS_BY_EMPLOYEE.getUri(employeeId), "gangId = ?", new String[]{Long.toString(gangId)});
    }

    public static int delete(Context context, Gang gang) {
        return delete(context, gang.getId());
    }

    public static int delete(Context context, long id) {
        // Returns the number of deleted rows, which is 0 if no gang has this id.
        return context.getContentResolver().delete(ContentUri.GANG.getUri(id), null, null);
    }

    public static int deleteAll(Context context) {
        return context.getContentResolver().delete(ContentUri.GANGS.getUri(), null, null);
    }

    /**
     * Collects the values of several editors and hands them to the GANGS bulk insert, which
     * GangHandler runs in one transaction.
     */
    public static class BulkInserter extends BaseBulkInserter<GangEditor> {

        @Override
        protected Uri getUri() {
            return ContentUri.GANGS.getUri();
        }

        @Override
        public void add(GangEditor object) {
            // Reads the editor's private values directly, which the nested class is allowed to do;
            // the URI and type set on that editor are not used here.
            add(object.getValues());
        }
    }

    private ContentValues getValues() {
        return values;
    }

    private GangEditor(Uri uri, Type type) {
        super(uri, type);
    }

    public GangEditor setTitle(String val) {
        // Only the key "title" is written, and it has to match the gangs column name.
        values.put("title", val);
        return this;
    }
}
