/*
 * Declares an image record tied to a Report by foreign key, with a date and a caption defaulting
 * to empty. The two final string constants carry no annotation.
 */
package unnamed;

import de.velvorio.ms.util.microwave.lang.Createable;
import de.velvorio.ms.util.microwave.lang.Deletable;
import de.velvorio.ms.util.microwave.lang.Editable;
import de.velvorio.ms.util.microwave.lang.FK;

import java.util.Date;

@Createable
@Deletable
public class Image {
   final String _ID = "image_id";
   final String IMAGE = "image";

   @Editable
   @FK(value="Report")
   long reportId;
   @Editable
   Date date;
   @Editable
   String caption = "";
}
