/*
 * Builds queries over the communication-channel content URIs and turns their raw results into
 * ComChannelCursor rows. The factories select the same six columns. byContact and byContactId
 * narrow all() with a where clause, while byId addresses one row through its own URI. CREATOR
 * rebuilds a query from a Parcel via loadFromParcel.
 */
package de.bradetor.mobil.zeit.data.comchannel;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.contact.Contact;

public class ComChannelQuery extends Query<ComChannelCursor> {
    public static final String IdColumn = "_id";
    public static final String DataColumn = "data";
    public static final String DescpColumn = "descp";
    public static final String ContactIdColumn = "contactId";
    public static final String TypeColumn = "type";
    public static final String CategoryColumn = "category";

    public static final Parcelable.Creator<ComChannelQuery> CREATOR = new Parcelable.Creator<ComChannelQuery>() {
        @Override
        public ComChannelQuery createFromParcel(Parcel source) {
            ComChannelQuery query = new ComChannelQuery();
            query.loadFromParcel(source);
            return query;
        }

        @Override
        public ComChannelQuery[] newArray(int size) {
            return new ComChannelQuery[size];
        }
    };

    public static Query<ComChannelCursor> all() {
        return new ComChannelQuery()
            .select(
                IdColumn, 
                DataColumn, 
                DescpColumn, 
                ContactIdColumn, 
                TypeColumn, 
                CategoryColumn
            )
            .from(ContentUri.COMCHANNELS);
    }

    /**
     * Targets the single-row URI with the id instead of a where clause.
     */
    public static Query<ComChannelCursor> byId(long id) {
        return new ComChannelQuery()
            .select(
                IdColumn, 
                DataColumn, 
                DescpColumn, 
                ContactIdColumn, 
                TypeColumn, 
                CategoryColumn
            )
            .from(ContentUri.COMCHANNEL, id);
    }

    public static Query<ComChannelCursor> byContact(Contact contact) {
        return byContactId(contact.getId());
    }

    public static Query<ComChannelCursor> byContactId(long contactId) {
        // The id is a bound argument, so contactId 42 becomes the string "42" for the ?
        // placeholder.
        return all().where(ContactIdColumn + " = ? ", Long.toString(contactId));
    }

    /**
     * Wraps a raw result cursor so its rows can be read through the ComChannelCursor getters.
     */
    @Override
    protected ComChannelCursor wrap(Cursor cursor) {
        return new ComChannelCursor(cursor);
    }
}
