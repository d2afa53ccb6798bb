/*
 * Lists channel categories, each with a fixed numeric id from 0 to 2.
 */
package unnamed;

import de.velvorio.ms.util.microwave.lang.ENUM_ID;

public enum ComChannelCategory
{
    @ENUM_ID(0) PRIVATE,
    @ENUM_ID(1) COMMERCIAL,
    @ENUM_ID(2) OTHER
}
