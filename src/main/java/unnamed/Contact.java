/*
 * Declares a contact record linked to a Project by its server id string. Its type defaults to
 * EINSATZORT, and its address is held both as text fields and as coordinates with an integer
 * radius.
 */
package unnamed;

import de.velvorio.ms.util.microwave.lang.Createable;
import de.velvorio.ms.util.microwave.lang.Deletable;
import de.velvorio.ms.util.microwave.lang.Editable;
import de.velvorio.ms.util.microwave.lang.FK;

@Createable
@Deletable
public class Contact {
    @Editable
    String name;
    @Editable
    @FK(value = "Project")
    String projectServerId;
    @Editable
    ContactType type = ContactType.EINSATZORT;
    @Editable
    String addressCity;
    @Editable
    String addressStreet;
    @Editable
    String addressZip;
    @Editable
    double addressLongitude;
    @Editable
    double addressLatitude;
    @Editable
    int addressRadius;
}
