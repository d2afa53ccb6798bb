package unnamed;

import de.velvorio.ms.util.microwave.lang.Createable;
import de.velvorio.ms.util.microwave.lang.Deletable;
import de.velvorio.ms.util.microwave.lang.Editable;
import de.velvorio.ms.util.microwave.lang.M2M;

/**
 * Declares a gang with an editable title and a many-to-many link to Employee through employeeId.
 */
@Createable
@Deletable
public class Gang {
    @Editable
    String title;
    @M2M(value = "Employee")
    long employeeId;
}
