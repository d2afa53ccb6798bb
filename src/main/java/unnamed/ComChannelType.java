package unnamed;

import de.velvorio.ms.util.microwave.lang.ENUM_ID;

/**
 * Lists channel kinds, each with a fixed numeric id from 0 to 4.
 */
public enum ComChannelType
{
	@ENUM_ID(0) PHONE,
	@ENUM_ID(1) MOBILE,
	@ENUM_ID(2) EMAIL,
	@ENUM_ID(3) FAX,
	@ENUM_ID(4) WEBSITE
}
