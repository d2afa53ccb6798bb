/*
 * Read view of one communication-channel row: id, data, description, owning contact id, type and
 * category. It also offers a parcelable copy and an editor for updating the row.
 */
package de.bradetor.mobil.zeit.data.comchannel;

import de.velvorio.ms.util.microwave.rt.DBObject;
import de.bradetor.mobil.zeit.data.enums.ComChannelCategory;
import de.bradetor.mobil.zeit.data.enums.ComChannelType;

/** @noinspection UnusedDeclaration*/
public interface ComChannel extends DBObject<ComChannelParcelable> {

    long getId();

    String getData();

    String getDescp();

    long getContactId();

    ComChannelType getType();

    ComChannelCategory getCategory();

    ComChannelEditor edit();
}
