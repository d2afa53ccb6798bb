/*
 * Declares a project record keyed by an indexed serverId. It holds its type, numbers, state,
 * timestamps and an address with coordinates and radius. A custom query handler is declared for
 * recommended projects.
 */
package unnamed;

import de.velvorio.ms.util.microwave.lang.Createable;
import de.velvorio.ms.util.microwave.lang.CustomHandler;
import de.velvorio.ms.util.microwave.lang.Deletable;
import de.velvorio.ms.util.microwave.lang.Editable;
import de.velvorio.ms.util.microwave.lang.Index;

import java.util.Date;

@Createable
@Deletable
public class Project {
    @Editable
    @Index
    String serverId;
    @Editable
    Date lastModified;
    @Editable
    Date lastUsed;
    @Editable
    String refType;
    @Editable
    ProjectType type = ProjectType.AUFTRAG;
    @Editable
    String number;
    @Editable
    String title;
    @Editable
    String projectNumber;
    @Editable
    String state;
    @Editable
    double addressLatitude;
    @Editable
    double addressLongitude;
    /**
     * The sine and cosine of the coordinates are separate columns. Nothing here derives them from
     * addressLatitude and addressLongitude, so whoever writes the coordinates must supply these
     * four values too.
     */
    @Editable
    double addressLatSin;
    @Editable
    double addressLongSin;
    @Editable
    double addressLatCos;
    @Editable
    double addressLongCos;
    @Editable
    int addressRadius;
    @Editable
    String addressName;
    @Editable
    String addressStreet;
    @Editable
    String addressCity;
    @Editable
    String addressZip;
    @Editable
    boolean isPermanent;

    /**
     * The empty method body only carries the annotation, which declares a query handler under the
     * content URI name RECOMMENDED_PROJECTS.
     */
    @CustomHandler(contentUri = "RECOMMENDED_PROJECTS", type = CustomHandler.Type.QUERY)
    void queryRecommendedProjects() {}
}
