/*
 * Declares an employee record with an indexed serverId, a personnel number and names. Its
 * many-to-many links to Gang and Report are declared through the gangId and reportId fields.
 */
package unnamed;

import de.velvorio.ms.util.microwave.lang.Createable;
import de.velvorio.ms.util.microwave.lang.Deletable;
import de.velvorio.ms.util.microwave.lang.Editable;
import de.velvorio.ms.util.microwave.lang.Index;
import de.velvorio.ms.util.microwave.lang.M2M;

@Createable
@Deletable
public class Employee {
    @Editable
    @Index
    String serverId;
    @Editable
    String personnelNumber;
    @Editable
    String firstname;
    @Editable
    String lastname;
    @M2M("Gang")
    long gangId;
    @M2M("Report")
    long reportId;
}
