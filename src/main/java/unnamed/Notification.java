/*
 * Declares a notification record that can be location-based, time-based or both. It links to a
 * Project and a ReportText by server id strings. The Tables annotation names
 * notificationsWithMetaData as its read source.
 */
package unnamed;

import de.velvorio.ms.util.microwave.lang.Createable;
import de.velvorio.ms.util.microwave.lang.Deletable;
import de.velvorio.ms.util.microwave.lang.Editable;
import de.velvorio.ms.util.microwave.lang.FK;
import de.velvorio.ms.util.microwave.lang.Tables;

import java.util.Date;

@Createable
@Deletable
@Tables(read = "notificationsWithMetaData")
public class Notification {
    @Editable
    boolean locationBased;
    @Editable
    boolean timeBased;
    @Editable
    @FK(value = "Project")
    String projectServerId;
    @Editable
    @FK(value = "ReportText")
    String reportTextServerId;
    @Editable
    Date begin;
    @Editable
    Date end;
    @Editable
    String customAddressDisplay;
    @Editable
    double longitude;
    @Editable
    double latitude;

    /**
     * These transient, unannotated fields hold the linked project's title and address and the
     * report text's title and type. reportTextType defaults to START, and Java serialization skips
     * all of them.
     */
    transient String projectTitle;
    transient String projectAddressName;
    transient String projectAddressStreet;
    transient String projectAddressCity;
    transient String reportTextTitle;
    transient ReportType reportTextType = ReportType.START;
}
