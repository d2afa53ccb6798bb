/*
 * Reads contact fields straight from the current row of a wrapped database cursor, so every getter
 * reflects wherever the cursor points now. Each getter looks up its column index on first use and
 * caches it in a field for later calls. Each read passes a default value to the SafeCursor getter.
 * getParcelableInstance snapshots the current row into a ContactParcelable that does not follow
 * later cursor moves.
 */
package de.bradetor.mobil.zeit.data.contact;

import android.database.Cursor;

import de.velvorio.ms.util.microwave.rt.SafeCursor;
import de.bradetor.mobil.zeit.data.enums.ContactType;

public class ContactCursor extends SafeCursor implements Contact {
    // -2 marks a column index that has not been looked up yet
    private int idIdx = -2;

    private int projectServerIdIdx = -2;

    private int nameIdx = -2;

    private int typeIdx = -2;

    private int addressStreetIdx = -2;

    private int addressZipIdx = -2;

    private int addressCityIdx = -2;

    private int addressLongitudeIdx = -2;

    private int addressLatitudeIdx = -2;

    private int addressRadiusIdx = -2;

    public ContactCursor(Cursor cursor) {
        super(cursor);
    } 

    @Override
    public long getId() {
        // getColumnIndex returns -1 for an absent column, which differs from -2, so the lookup
        // still runs only once per cursor.
        if(idIdx == -2) {
            idIdx = getColumnIndex(ContactQuery.IdColumn);
        }

        return getLong(idIdx, 0);
    }

    @Override
    public String getProjectServerId() {
        if(projectServerIdIdx == -2) {
            projectServerIdIdx = getColumnIndex(ContactQuery.ProjectServerIdColumn);
        }

        return getString(projectServerIdIdx, "");
    }

    @Override
    public String getName() {
        if(nameIdx == -2) {
            nameIdx = getColumnIndex(ContactQuery.NameColumn);
        }

        return getString(nameIdx, "");
    }

    @Override
    public ContactType getType() {
        if(typeIdx == -2) {
            typeIdx = getColumnIndex(ContactQuery.TypeColumn);
        }

        // The type is stored as an int id and mapped back to the enum; EINSATZORT's id is the
        // default passed to getInt.
        return ContactType.getById(getInt(typeIdx, ContactType.EINSATZORT.getId()));
    }

    @Override
    public String getAddressStreet() {
        if(addressStreetIdx == -2) {
            addressStreetIdx = getColumnIndex(ContactQuery.AddressStreetColumn);
        }

        return getString(addressStreetIdx, "");
    }

    @Override
    public String getAddressZip() {
        if(addressZipIdx == -2) {
            addressZipIdx = getColumnIndex(ContactQuery.AddressZipColumn);
        }

        return getString(addressZipIdx, "");
    }

    @Override
    public String getAddressCity() {
        if(addressCityIdx == -2) {
            addressCityIdx = getColumnIndex(ContactQuery.AddressCityColumn);
        }

        return getString(addressCityIdx, "");
    }

    @Override
    public double getAddressLongitude() {
        if(addressLongitudeIdx == -2) {
            addressLongitudeIdx = getColumnIndex(ContactQuery.AddressLongitudeColumn);
        }

        return getDouble(addressLongitudeIdx, 0.0);
    }

    @Override
    public double getAddressLatitude() {
        if(addressLatitudeIdx == -2) {
            addressLatitudeIdx = getColumnIndex(ContactQuery.AddressLatitudeColumn);
        }

        return getDouble(addressLatitudeIdx, 0.0);
    }

    @Override
    public int getAddressRadius() {
        if(addressRadiusIdx == -2) {
            addressRadiusIdx = getColumnIndex(ContactQuery.AddressRadiusColumn);
        }

        return getInt(addressRadiusIdx, 0);
    }

    @Override
    public ContactParcelable getParcelableInstance() {
        // The ContactParcelable constructor throws if this cursor is closed or not on a row.
        return new ContactParcelable(this);
    }

    @Override
    public ContactEditor edit() {
        return ContactEditor.update(getId());
    }

    /**
     * getId reads the current row, so equality and hash of a cursor change as it moves. Any
     * Contact with the same id, cursor or copy, is equal.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if( ! (o instanceof Contact)) return false;
        if(getId() != ((Contact) o).getId()) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the id.
        return (int) getId();
    }
}
