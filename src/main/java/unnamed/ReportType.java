package unnamed;

import de.velvorio.ms.util.microwave.lang.ENUM_ID;

/**
 * Lists booking kinds with fixed numeric ids from 1 to 4.
 */
public enum ReportType
{
	@ENUM_ID(1) DRIVE,
	@ENUM_ID(2) START,
	@ENUM_ID(3) PAUSE,
	@ENUM_ID(4) END;
}
