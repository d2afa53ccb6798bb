/*
 * Declares a booking record that links a Project and a ReportText by server id and links employees
 * through a many-to-many relation. It also holds position, accuracy, notes and a driverId. New
 * instances start with sync state DONT_SYNC and manuallyRecorded false.
 */
package unnamed;

import de.velvorio.ms.util.microwave.lang.Createable;
import de.velvorio.ms.util.microwave.lang.Deletable;
import de.velvorio.ms.util.microwave.lang.Editable;
import de.velvorio.ms.util.microwave.lang.FK;
import de.velvorio.ms.util.microwave.lang.M2M;

import java.util.Date;

@Createable
@Deletable
public class Report {
    @Editable
    @FK(value = "Project")
    String projectServerId;
    @M2M(value = "Employee")
    long employeeId;
    @Editable
    @FK(value = "ReportText")
    String reportTextServerId;
    @Editable
    SyncState syncState = SyncState.DONT_SYNC;
    @Editable
    Date date;
    @Editable
    boolean manuallyRecorded = false;
    /**
     * When isNFC is set, the nfc fields hold their own employee, project and report-text server
     * ids and a project type. That type defaults to BUCHUNGSKATEGORIE.
     */
    @Editable
    boolean isNFC;
    @Editable
    String nfcEmployeeServerId;
    @Editable
    String nfcProjectServerId;
    @Editable
    String nfcReportTextServerId;
    @Editable
    ProjectType nfcProjectType = ProjectType.BUCHUNGSKATEGORIE;
    @Editable
    long driverId;
    @Editable
    double latitiude;
    @Editable
    double longitude;
    @Editable
    int accuracy;
    @Editable
    String notes;
}
