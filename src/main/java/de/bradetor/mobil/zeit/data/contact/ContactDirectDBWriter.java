/*
 * Inserts contact rows through one precompiled SQL statement on a given database, without going
 * through ContactHandler, so no change notification is sent here. Callers bind values with the
 * chained setters and call insert() to write the row. reset() restores defaults before the next
 * row, and close() releases the statement when done.
 */
package de.bradetor.mobil.zeit.data.contact;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.bradetor.mobil.zeit.data.enums.ContactType;

public class ContactDirectDBWriter {
    /**
     * SQLite bind positions are 1-based and follow the column order in the INSERT below, so
     * projectServerId is 1 and addressRadius is 9.
     */
    private static final int projectServerIdIdx = 1;
    private static final int nameIdx = projectServerIdIdx + 1;
    private static final int typeIdx = nameIdx + 1;
    private static final int addressStreetIdx = typeIdx + 1;
    private static final int addressZipIdx = addressStreetIdx + 1;
    private static final int addressCityIdx = addressZipIdx + 1;
    private static final int addressLongitudeIdx = addressCityIdx + 1;
    private static final int addressLatitudeIdx = addressLongitudeIdx + 1;
    private static final int addressRadiusIdx = addressLatitudeIdx + 1;

    /**
     * Bindings survive executeInsert, so a value set for one row is reused by the next unless it
     * is overwritten or reset() runs.
     */
    SQLiteStatement insert;

    public ContactDirectDBWriter(SQLiteDatabase db) {
        // The nine placeholders match the nine index constants above. _id is not listed, so the
        // insert does not supply it.
        insert = db.compileStatement("INSERT INTO contacts (" + ContactQuery.ProjectServerIdColumn + ", " + ContactQuery.NameColumn + ", " + ContactQuery.TypeColumn + ", " + ContactQuery.AddressStreetColumn + ", " + ContactQuery.AddressZipColumn + ", " + ContactQuery.AddressCityColumn + ", " + ContactQuery.AddressLongitudeColumn + ", " + ContactQuery.AddressLatitudeColumn + ", " + ContactQuery.AddressRadiusColumn + ") VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ? );");    
    }

    public ContactDirectDBWriter setProjectServerId(String projectServerId) {
        insert.bindString(projectServerIdIdx, projectServerId);
        return this;
    }
    public ContactDirectDBWriter setName(String name) {
        insert.bindString(nameIdx, name);
        return this;
    }
    public ContactDirectDBWriter setType(ContactType type) {
        insert.bindLong(typeIdx, type.getId());
        return this;
    }
    public ContactDirectDBWriter setAddressStreet(String addressStreet) {
        insert.bindString(addressStreetIdx, addressStreet);
        return this;
    }
    public ContactDirectDBWriter setAddressZip(String addressZip) {
        insert.bindString(addressZipIdx, addressZip);
        return this;
    }
    public ContactDirectDBWriter setAddressCity(String addressCity) {
        insert.bindString(addressCityIdx, addressCity);
        return this;
    }
    public ContactDirectDBWriter setAddressLongitude(double addressLongitude) {
        insert.bindDouble(addressLongitudeIdx, addressLongitude);
        return this;
    }
    public ContactDirectDBWriter setAddressLatitude(double addressLatitude) {
        insert.bindDouble(addressLatitudeIdx, addressLatitude);
        return this;
    }
    public ContactDirectDBWriter setAddressRadius(int addressRadius) {
        insert.bindLong(addressRadiusIdx, addressRadius);
        return this;
    }

    public long insert() {
        // Returns the new row id, or -1 if SQLite reports that the insert failed.
        return insert.executeInsert();
    }

    // Releases the compiled statement. The writer must not be used afterwards.
    public void close() {
        insert.close();
    }

    public void reset() {
        // Clearing alone would leave every parameter NULL. The binds that follow give each column
        // the same defaults ContactCursor passes when reading.
        insert.clearBindings();

        insert.bindString(projectServerIdIdx, "");
        insert.bindString(nameIdx, "");
        insert.bindLong(typeIdx, ContactType.EINSATZORT.getId());
        insert.bindString(addressStreetIdx, "");
        insert.bindString(addressZipIdx, "");
        insert.bindString(addressCityIdx, "");
        insert.bindDouble(addressLongitudeIdx, 0);
        insert.bindDouble(addressLatitudeIdx, 0);
        insert.bindLong(addressRadiusIdx, 0);
    }
}
