/*
 * Read-only view of one image row (id, caption, date and owning report id), plus edit() to obtain
 * an ImageEditor for changing it.
 */
package de.bradetor.mobil.zeit.data.image;

import de.velvorio.ms.util.microwave.rt.DBObject;

import java.util.Date;

public interface Image extends DBObject<ImageParcelable> {

    public static final String _ID = "image_id";
    public static final String IMAGE = "image";

    long getId();
    String getCaption();
    Date getDate();
    long getReportId();

    ImageEditor edit();

}
