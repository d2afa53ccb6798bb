/*
 * Collects contact column values for an insert or an update, and offers direct deletes through the
 * content resolver. create() targets the contacts collection URI with an INSERT editor, and
 * update() targets one contact's URI by id. Each setter stores one column in the inherited values
 * and returns this for chaining. BulkInserter hands the values of several editors to the contacts
 * URI together.
 */
package de.bradetor.mobil.zeit.data.contact;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.BaseBulkInserter;
import de.velvorio.ms.util.microwave.rt.Editor;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.enums.ContactType;
import de.bradetor.mobil.zeit.data.project.Project;

public class ContactEditor extends Editor {
    /**
     * Used by BulkInserter to pull the collected values out of an editor.
     */
    private ContentValues getValues() {
        return values;
    }

    public static ContactEditor create() {
        return new ContactEditor(ContentUri.CONTACTS.getUri(), Type.INSERT);
    }

    public static ContactEditor update(Contact contact) {
        return update(contact.getId());
    }

    public static ContactEditor update(long id) {
        return new ContactEditor(ContentUri.CONTACT.getUri(id), Type.UPDATE);
    }

    /**
     * Deletes return the row count reported by the content resolver; deleting by object uses only
     * its id.
     */
    public static int delete(Context context, Contact contact) {
        return delete(context, contact.getId());
    }

    public static int delete(Context context, long id) {
        return context.getContentResolver().delete(ContentUri.CONTACT.getUri(id), null, null);
    }

    public static int deleteAll(Context context) {
        return context.getContentResolver().delete(ContentUri.CONTACTS.getUri(), null, null);
    }

    public static int deleteByProject(Context context, Project project) {
        return deleteByProjectServerId(context, project.getServerId());
    }

    public static int deleteByProjectServerId(Context context, String projectServerId) {
        // The server id is a bound selection argument, so every contact whose projectServerId
        // equals it is removed; with no match, nothing changes and 0 comes back.
        return context.getContentResolver().delete(ContentUri.CONTACTS.getUri(), ContactQuery.ProjectServerIdColumn + " = ?", new String[]{ projectServerId });
    }

    /**
     * Private, so editors are made only through create() and update().
     */
    private ContactEditor(Uri uri, Type type) {
        super(uri, type);
    }

    public ContactEditor setProjectServerId(String projectServerId) {
        values.put(ContactQuery.ProjectServerIdColumn, projectServerId);
        return this;
    }

    public ContactEditor setName(String name) {
        values.put(ContactQuery.NameColumn, name);
        return this;
    }

    public ContactEditor setType(ContactType type) {
        // Stores the enum's int id, the form ContactCursor maps back with ContactType.getById.
        values.put(ContactQuery.TypeColumn, type.getId());
        return this;
    }

    public ContactEditor setAddressStreet(String addressStreet) {
        values.put(ContactQuery.AddressStreetColumn, addressStreet);
        return this;
    }

    public ContactEditor setAddressZip(String addressZip) {
        values.put(ContactQuery.AddressZipColumn, addressZip);
        return this;
    }

    public ContactEditor setAddressCity(String addressCity) {
        values.put(ContactQuery.AddressCityColumn, addressCity);
        return this;
    }

    public ContactEditor setAddressLongitude(double addressLongitude) {
        values.put(ContactQuery.AddressLongitudeColumn, addressLongitude);
        return this;
    }

    public ContactEditor setAddressLatitude(double addressLatitude) {
        values.put(ContactQuery.AddressLatitudeColumn, addressLatitude);
        return this;
    }

    public ContactEditor setAddressRadius(int addressRadius) {
        values.put(ContactQuery.AddressRadiusColumn, addressRadius);
        return this;
    }

    public static class BulkInserter extends BaseBulkInserter<ContactEditor> {
        @Override
        public void add(ContactEditor editor) {
            // Only the values are queued. The editor's own URI and INSERT/UPDATE type are ignored,
            // and getUri decides the target.
            add(editor.getValues());
        }

        @Override
        protected Uri getUri() {
            return ContentUri.CONTACTS.getUri();
        }
    }
}
