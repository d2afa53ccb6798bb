/*
 * Declares a communication channel record for the annotation-driven data layer, linked to a
 * Contact through contactId. New instances default to type PHONE, category OTHER and empty text.
 */
package unnamed;

import de.velvorio.ms.util.microwave.lang.Createable;
import de.velvorio.ms.util.microwave.lang.Deletable;
import de.velvorio.ms.util.microwave.lang.Editable;
import de.velvorio.ms.util.microwave.lang.FK;

@Createable
@Deletable
public class ComChannel {

    @Editable
    @FK(value = "Contact")
    long contactId;
    @Editable
    String data = "";
    @Editable
    String descp = "";
    @Editable
    ComChannelType type = ComChannelType.PHONE;
    @Editable
    ComChannelCategory category = ComChannelCategory.OTHER;
}
