/*
 * Describes contact queries over the contacts content URIs and wraps their results as
 * ContactCursor, so callers read rows through the Contact getters. all() and byId() project the
 * same ten columns: all() from the collection URI, and byId() from the single-contact URI. The
 * project filters narrow all() with a where clause. CREATOR rebuilds a query from a Parcel.
 */
package de.bradetor.mobil.zeit.data.contact;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.project.Project;

public class ContactQuery extends Query<ContactCursor> {
    /**
     * These column names are used by the queries, by ContactCursor when it looks up indices, and
     * by the editor and the direct writer, so each must equal its column name in the contacts
     * table.
     */
    public static final String IdColumn = "_id";
    public static final String ProjectServerIdColumn = "projectServerId";
    public static final String NameColumn = "name";
    public static final String TypeColumn = "type";
    public static final String AddressStreetColumn = "addressStreet";
    public static final String AddressZipColumn = "addressZip";
    public static final String AddressCityColumn = "addressCity";
    public static final String AddressLongitudeColumn = "addressLongitude";
    public static final String AddressLatitudeColumn = "addressLatitude";
    public static final String AddressRadiusColumn = "addressRadius";

    public static final Parcelable.Creator<ContactQuery> CREATOR = new Parcelable.Creator<ContactQuery>() {
        @Override
        public ContactQuery createFromParcel(Parcel source) {
            ContactQuery query = new ContactQuery();
            query.loadFromParcel(source);
            return query;
        }

        @Override
        public ContactQuery[] newArray(int size) {
            return new ContactQuery[size];
        }
    };

    /**
     * Keep this select list in step with ContactCursor: a getter whose column is left out here
     * finds no index for it in the result.
     */
    public static Query<ContactCursor> all() {
        return new ContactQuery()
            .select(
                IdColumn, 
                ProjectServerIdColumn, 
                NameColumn, 
                TypeColumn, 
                AddressStreetColumn, 
                AddressZipColumn, 
                AddressCityColumn, 
                AddressLongitudeColumn, 
                AddressLatitudeColumn, 
                AddressRadiusColumn
            )
            .from(ContentUri.CONTACTS);
    }

    public static Query<ContactCursor> byId(long id) {
        return new ContactQuery()
            .select(
                IdColumn, 
                ProjectServerIdColumn, 
                NameColumn, 
                TypeColumn, 
                AddressStreetColumn, 
                AddressZipColumn, 
                AddressCityColumn, 
                AddressLongitudeColumn, 
                AddressLatitudeColumn, 
                AddressRadiusColumn
            )
            .from(ContentUri.CONTACT, id);
    }

    public static Query<ContactCursor> byProject(Project project) {
        return byProjectServerId(project.getServerId());
    }

    public static Query<ContactCursor> byProjectServerId(String projectServerId) {
        // The server id is passed as a bound argument to the ? placeholder rather than pasted into
        // the SQL.
        return all().where(ProjectServerIdColumn + " = ? ", projectServerId);
    }

    /**
     * Wraps the raw cursor so that ContactCursor's cached column lookups and default values apply
     * to every row read.
     */
    @Override
    protected ContactCursor wrap(Cursor cursor) {
        return new ContactCursor(cursor);
    }
}
