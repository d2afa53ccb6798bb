/*
 * Builds parcelable query descriptions for gangs that select _id and title from one of three gang
 * URIs, and wraps the result cursors in GangCursor for typed access. GangCursor resolves its
 * columns by these same constants, so renaming one affects both.
 */
package de.bradetor.mobil.zeit.data.gang;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.employee.Employee;

/**
 * Columns are:
 *
 * _id
 * title
 */
public class GangQuery extends Query<GangCursor> {

    public static final String IdColumn = "_id";
    public static final String TitleColumn = "title";

    public static Query<GangCursor> all() {
        return new GangQuery()
                .select(IdColumn,
                        TitleColumn)
                .from(ContentUri.GANGS);
    }

    public static Query<GangCursor> byId(long id) {
        return new GangQuery()
                .select(IdColumn,
                        TitleColumn)
                .from(ContentUri.GANG, id);
    }

    public static Query<GangCursor> byEmployee(Employee employee) {
        return byEmployeeId(employee.getId());
    }

    public static Query<GangCursor> byEmployeeId(long employeeId) {
        // Reuses the column list from all() and only replaces the source with the per-employee URI
        // for this id.
        return all().from(ContentUri.GANGS_BY_EMPLOYEE, employeeId);
    }

    @Override
    protected GangCursor wrap(Cursor cursor) {
        // Every cursor this query returns is wrapped, so callers get a GangCursor instead of a raw
        // Cursor.
        return new GangCursor(cursor);
    }

    /**
     * Recreates a query from a parcel by starting with an empty GangQuery and letting
     * loadFromParcel restore its state.
     */
    public final static Parcelable.Creator<GangQuery> CREATOR = new Parcelable.Creator<GangQuery>() {
        @Override
        public GangQuery createFromParcel(Parcel source) {
            GangQuery query = new GangQuery();
            query.loadFromParcel(source);
            return query;
        }

        @Override
        public GangQuery[] newArray(int size) {
            return new GangQuery[size];
        }
    };

}
