package unnamed;

import de.velvorio.ms.util.microwave.lang.Createable;
import de.velvorio.ms.util.microwave.lang.Deletable;
import de.velvorio.ms.util.microwave.lang.Editable;
import de.velvorio.ms.util.microwave.lang.Index;

/**
 * Declares a report text with an indexed serverId, a title and a ReportType. The strings default
 * to empty and the type to START.
 */
@Createable
@Deletable
public class ReportText {
    @Editable
    @Index
    String serverId = "";
    @Editable
    String title = "";
    @Editable
    ReportType type = ReportType.START;
}
