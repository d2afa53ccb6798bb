/*
 * Declares a logged report record that keeps project, report-text and employee details as plain
 * values instead of links. reportId is an ordinary editable long without a foreign-key mark, and
 * employees are held as a count plus one string. Its types default to START and AUFTRAG.
 */
package unnamed;

import de.velvorio.ms.util.microwave.lang.Createable;
import de.velvorio.ms.util.microwave.lang.Deletable;
import de.velvorio.ms.util.microwave.lang.Editable;

import java.util.Date;

@Createable
@Deletable
public class LoggedReport {
    @Editable
    ReportType reportType = ReportType.START;
    @Editable
    double latitude;
    @Editable
    double longitude;
    @Editable
    Date date;
    @Editable
    String projectServerId;
    @Editable
    String projectNumber;
    @Editable
    String notes;
    @Editable
    long reportId;
    @Editable
    String projectTitle;
    @Editable
    ProjectType projectType = ProjectType.AUFTRAG;
    @Editable
    String reportText;
    @Editable
    int employeeCount;
    @Editable
    String employees;

}
