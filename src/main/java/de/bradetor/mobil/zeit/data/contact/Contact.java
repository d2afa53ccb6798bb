/*
 * Read view of one contact, implemented by the live ContactCursor and by its detached
 * ContactParcelable copy; edit() opens an editor for the contact's row.
 */
package de.bradetor.mobil.zeit.data.contact;

import de.velvorio.ms.util.microwave.rt.DBObject;
import de.bradetor.mobil.zeit.data.enums.ContactType;

public interface Contact extends DBObject<ContactParcelable> {
    long getId();

    String getProjectServerId();

    String getName();

    ContactType getType();

    String getAddressStreet();

    String getAddressZip();

    String getAddressCity();

    double getAddressLongitude();

    double getAddressLatitude();

    int getAddressRadius();

    ContactEditor edit();

}
