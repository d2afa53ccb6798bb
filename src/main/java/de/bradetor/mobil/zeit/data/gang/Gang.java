/*
 * Common view of a gang's id and title, shared by GangCursor and GangParcelable.
 */
package de.bradetor.mobil.zeit.data.gang;

import de.velvorio.ms.util.microwave.rt.DBObject;

public interface Gang extends DBObject<GangParcelable> {

    long getId();

    String getTitle();

    GangEditor edit();
}
