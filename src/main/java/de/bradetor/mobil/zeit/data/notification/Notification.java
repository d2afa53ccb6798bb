/*
 * Read-only view of one stored location- or time-based reminder, with its report text, project and
 * address data, and an editor for updating it.
 */
package de.bradetor.mobil.zeit.data.notification;

import de.velvorio.ms.util.microwave.rt.DBObject;
import de.bradetor.mobil.zeit.data.enums.ReportType;

import java.util.Date;

public interface Notification extends DBObject<NotificationParcelable> {

    long getId();

    String getReportTextServerId();

    String getReportTextTitle();

    ReportType getReportTextType();

    boolean isLocationBased();

    String getProjectServerId();

    String getProjectTitle();

    String getProjectAddressName();

    String getProjectAddressStreet();

    String getProjectAddressCity();

    double getLatitude();

    double getLongitude();

    String getCustomAddressDisplay();

    boolean isTimeBased();

    /**
     * Only the hour and minute of begin and end are used when matching the current time.
     */
    Date getBegin();

    Date getEnd();

    NotificationEditor edit();

}
